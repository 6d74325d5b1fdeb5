/*
 * Declares create, list, update, find-by-id and delete operations on untyped objects.
 */
package info.galdavia.googleurlshorter.repo;

import java.util.List;

interface Crud {

    public int create(Object object);

    public List<?> findAll();

    public int update(Object object);

    public Object findById(int idLink);

    public int delete(Object object);

}
