/*
 * Gives the app's screens a Crud view of the saved links, backed by the Dao cached in the shared
 * DatabaseHelper. Each method forwards to one Dao call, so an int result is the number of rows
 * changed, which is 1 on success.
 */
package info.galdavia.googleurlshorter.repo;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import info.galdavia.googleurlshorter.db.DatabaseManager;
import info.galdavia.googleurlshorter.model.Link;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Crud over ORMLite's Dao for Link. A database error is printed and answered with 0 rows, an
 * empty list or null.
 */
public class LinkRepo implements Crud {

    private Dao<Link, Integer> linkDao;

    /**
     * DatabaseManager.init(context) must have run before, as every caller does.
     */
    public LinkRepo(Context context) {
        try {
            // Every LinkRepo made after the same init shares this Dao, so a new repo sees rows
            // written through an older one.
            linkDao = DatabaseManager.getInstance().getHelper().getLinkDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int create(Object object) {
        try {
            // ORMLite also writes the generated id back into the Link, and callers then use that
            // id for update, findById and delete.
            return linkDao.create((Link) object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Oldest first, in the order the links were created.
     */
    @Override
    public List<Link> findAll() {
        try {
            return linkDao.queryBuilder().orderBy(Link.ID_LINK, true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Link>();
    }

    @Override
    public int update(Object object) {
        try {
            return linkDao.update((Link) object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object findById(int idLink) {
        try {
            return linkDao.queryForId(idLink);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int delete(Object object) {
        try {
            // The row is deleted by the Link's id alone, so a copy that holds only the id still
            // removes the stored row.
            return linkDao.delete((Link) object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
