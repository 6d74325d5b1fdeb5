/*
 * Checks LinkRepo against a real database under Robolectric. create returns a row count and fills
 * in ids, findAll orders by id, and update, findById and delete each give back what was written.
 */
package info.galdavia.googleurlshorter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.galdavia.googleurlshorter.db.DatabaseManager;
import info.galdavia.googleurlshorter.model.Link;
import info.galdavia.googleurlshorter.repo.LinkRepo;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkRepoTest {

    @Test
    public void linksKeepTheirIdsAndCreationOrder() {
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        LinkRepo repo = new LinkRepo(RuntimeEnvironment.getApplication());
        // The first link has the later date, 2000 ms against 1000, so findAll putting it first
        // shows that links are ordered by id and not by date.
        Link first = new Link(0, "http://example.com/1", "http://s/1", new Date(2000), null);
        Link second = new Link(0, "http://example.com/2", "http://s/2", new Date(1000), null);

        assertEquals(1, repo.create(first));
        assertEquals(1, repo.create(second));
        // The database assigns the ids on create, and they rise with each insert.
        assertTrue(first.getIdLink() > 0 && second.getIdLink() > first.getIdLink());

        // A second repo reads the same rows, because both draw on the one shared helper.
        List<Link> all = new LinkRepo(RuntimeEnvironment.getApplication()).findAll();
        assertEquals(2, all.size());
        assertEquals("http://s/1", all.get(0).getLinkShortener());
        assertEquals(new Date(2000), all.get(0).getDateCreation());

        second.setLinkShortener("http://s/2b");
        assertEquals(1, repo.update(second));
        assertEquals("http://s/2b", ((Link) repo.findById(second.getIdLink())).getLinkShortener());

        // MainActivity deletes a copy of the listed link, which shares only its id.
        assertEquals(1, repo.delete(new Link(first.getIdLink(), null, null, null, null)));
        assertNull(repo.findById(first.getIdLink()));
        assertEquals(1, repo.findAll().size());
    }
}
