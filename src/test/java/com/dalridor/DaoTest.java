/*
 * Tests each DAO against the database that DbHleper creates, one table family per test. It then
 * checks that deleting offline, default or collect rows keeps a news row that another row still
 * uses. Before each test the DbHleper singleton is cleared by reflection, so every test gets a new
 * empty database. The news, withNews and defaultNews builders create the linked rows.
 */
package com.dalridor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalridor.base.db.DbHleper;
import com.dalridor.base.db.bean.Account;
import com.dalridor.base.db.bean.Collect;
import com.dalridor.base.db.bean.Comment;
import com.dalridor.base.db.bean.DefaultNews;
import com.dalridor.base.db.bean.News;
import com.dalridor.base.db.bean.NewsImage;
import com.dalridor.base.db.bean.NewsType;
import com.dalridor.base.db.bean.OffLine;
import com.dalridor.base.db.bean.Weibo;
import com.dalridor.base.db.dao.AccountDao;
import com.dalridor.base.db.dao.CollectDao;
import com.dalridor.base.db.dao.CommentDao;
import com.dalridor.base.db.dao.DefaultNewsDao;
import com.dalridor.base.db.dao.NewsDao;
import com.dalridor.base.db.dao.NewsImageDao;
import com.dalridor.base.db.dao.NewsTypeDao;
import com.dalridor.base.db.dao.OffLineDao;
import com.dalridor.base.db.dao.WeiboDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

/** Each DAO's calls on the database DbHleper creates, then the rules deletion rests on. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	Context c;

	/** DbHleper keeps one helper per process: drop the last test's so each test starts empty. */
	@Before
	public void freshDatabase() throws Exception {
		// mInstance is the static holder of the shared helper. Setting it to null forces the next
		// DAO to open a fresh database.
		Field f = DbHleper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		c = RuntimeEnvironment.getApplication();
	}

	static News news(String title, int type) {
		News n = new News();
		n.setTitle(title);
		n.setType(type);
		n.setContent("body " + title);
		// Every built news row is marked acquiescent and given content of "body " plus its title,
		// so a read-back can be checked.
		n.setAcquiescent(true);
		return n;
	}

	static <T> T withNews(T row, int newsId, int userId) {
		// Only Collect and OffLine rows are handled; any other row type fails the cast in the else
		// branch.
		if (row instanceof Collect) {
			((Collect) row).setNewsId(newsId);
			((Collect) row).setUserId(userId);
		} else {
			((OffLine) row).setNewsId(newsId);
			((OffLine) row).setUserId(userId);
		}
		return row;
	}

	static int defaultNews(Context c, String title) {
		DefaultNews d = new DefaultNews();
		d.setNews(news(title, 0));
		new DefaultNewsDao(c).save(d);
		// The news id is read after save, since save is what gives the nested news its id.
		return d.getNewsId();
	}

	@Test
	public void accountDao() {
		AccountDao dao = new AccountDao(c);
		Account a = new Account();
		a.setUserName("ann");
		a.setRemember(true);
		a.setImageModel(true);
		a.setTypeface(2);
		int id = (int) dao.save(a);
		Account back = dao.queryById(id);
		assertEquals("ann", back.getUserName());
		assertTrue(back.isRemember() && back.isImageModel());
		assertFalse(back.isPush() || back.isNigheModel());
		back.setPush(true);
		// A flag changed after the first read must survive updata, and delete must return the one
		// row it removed.
		dao.updata(back);
		assertTrue(dao.queryAll().get(0).isPush());
		assertEquals(1, dao.delete(back));
		assertNull(dao.queryById(id));
	}

	@Test
	public void newsDaoDeletesTheNewsWithItsImages() {
		NewsDao dao = new NewsDao(c);
		int id = (int) dao.save(news("a", 1));
		// The expected return of batchSave here is 0, while single saves return the new id.
		assertEquals(0, dao.batchSave(Arrays.asList(news("b", 0), news("c", 0))));
		News back = dao.queryById(id);
		assertEquals("body a", back.getContent());
		assertTrue(back.isAcquiescent());
		back.setTitle("A");
		assertEquals(1, dao.updata(back));
		assertEquals("A", dao.queryByIds(new int[] { id, id + 1 }).get(0).getTitle());
		// One of the two rows was never saved, so only one row is expected to be updated.
		assertEquals(1, dao.batchUpdate(Arrays.asList(back, news("unsaved", 0))));
		NewsImage image = new NewsImage();
		image.setNewsId(id);
		new NewsImageDao(c).save(image);
		assertEquals(1, dao.delete(id));
		assertNull(dao.queryById(id));
		// Deleting a news row also removes the images stored under its id.
		assertTrue(new NewsImageDao(c).queryByNewsId(id).isEmpty());
		assertEquals(1, dao.batchDelete(new int[] { id + 1, id + 2, id }));
		assertNull(dao.queryById(id + 2));
	}

	@Test
	public void newsImageDao() {
		NewsImageDao dao = new NewsImageDao(c);
		NewsImage image = new NewsImage();
		image.setNewsId(4);
		image.setImage(new byte[] { 1, 2, 3 });
		image.setUrl("http://img/1.jpg");
		int id = (int) dao.save(image);
		assertEquals(0, dao.batchSave(Arrays.asList(image, image)));
		NewsImage back = dao.queryById(id);
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.getImage());
		assertEquals("http://img/1.jpg", back.getUrl());
		// One save plus a batch of two gives three images for news 4. After one is deleted,
		// deleteByNewsId removes the remaining two.
		assertEquals(3, dao.queryByNewsId(4).size());
		assertTrue(dao.delete(id));
		assertEquals(2, dao.deleteByNewsId(4));
		assertNull(dao.queryById(id + 1));
	}

	@Test
	public void newsTypeDao() {
		NewsTypeDao dao = new NewsTypeDao(c);
		NewsType type = new NewsType();
		type.setUserId(7);
		type.setShowTitle("Sport");
		dao.save(type);
		// A null in the batch is expected to give a count of 1.
		assertEquals(1, dao.batchSave(Arrays.asList(type, null)));
		NewsType back = dao.queryByUserId(7).get(0);
		assertEquals("Sport", back.getShowTitle());
		back.setShowTitle("Local");
		// update matches on the user id as well, so user 8 changes nothing and user 7 changes one
		// row.
		assertEquals(0, dao.update(back, 8));
		assertEquals(1, dao.update(back, 7));
		assertEquals("Local", dao.query().get(0).getShowTitle());
		assertEquals(0, dao.batchUpdate(dao.query()));
		assertEquals(1, dao.deleteById(back.getId()));
		assertEquals(1, dao.deleteByUser(7));
		assertTrue(dao.query().isEmpty());
	}

	@Test
	public void weiboDao() {
		WeiboDao dao = new WeiboDao(c);
		Weibo weibo = new Weibo();
		weibo.setUserId(7);
		weibo.setWeiboType(1);
		weibo.setSoleCode("uid-42");
		int id = (int) dao.save(weibo);
		Weibo back = dao.query(id, 7);
		assertEquals("uid-42", back.getSoleCode());
		back.setWeiboType(2);
		assertEquals(1, dao.updata(back));
		assertEquals(2, dao.queryByUserId(7).get(0).getWeiboType());
		assertEquals(1, dao.deleteByUserId(7));
		assertNull(dao.query(id, 7));
	}

	@Test
	public void commentDaoKeepsAfternoonTimes() {
		CommentDao dao = new CommentDao(c);
		Comment comment = new Comment();
		comment.setNewsId(5);
		comment.setUserId(7);
		// An afternoon hour is used so the read-back checks that the hour survives storage, not
		// just the date.
		comment.setTime(new Date(2024 - 1900, 0, 2, 15, 30, 0));
		int id = (int) dao.save(comment);
		assertEquals(0, dao.batchSave(Arrays.asList(comment, comment)));
		Comment back = dao.queryById(id, 7);
		assertEquals(comment.getTime(), back.getTime());
		assertFalse(back.isPass());
		assertTrue(dao.passById(id));
		assertTrue(dao.queryById(id, 7).isPass());
		// Id 99 does not exist, so only id+1 is passed. queryByNewsId then sees all three saved
		// rows.
		assertEquals(1, dao.batchPassByIds(new int[] { id + 1, 99 }));
		assertEquals(3, dao.queryByNewsId(5, 7).size());
		assertEquals(1, dao.delete(id, 7));
		assertEquals(1, dao.batchDelete(new int[] { id + 1, 99 }, 7));
		assertEquals(0, dao.batchDeleteByUserId(7));
		assertTrue(dao.queryByNewsId(5).isEmpty());
	}

	@Test
	public void defaultNewsDao() {
		DefaultNewsDao dao = new DefaultNewsDao(c);
		DefaultNews d = new DefaultNews();
		d.setNews(news("d", 0));
		int id = (int) dao.save(d);
		DefaultNews back = dao.queryById(id);
		assertEquals(d.getNewsId(), back.getNewsId());
		assertEquals("d", back.getNews().getTitle());
		// The list holds a new empty DefaultNews and d, and the expected count is 1.
		assertEquals(1, dao.save(Arrays.asList(new DefaultNews(), d)));
		assertEquals(1, dao.delete(back));
		assertNull(dao.queryById(id));
		// Deleting a default row also deletes its news when nothing else uses it.
		assertNull(new NewsDao(c).queryById(back.getNewsId()));
		assertEquals(1, dao.delete(Arrays.asList(dao.queryById(id + 1), null)));
	}

	@Test
	public void collectDao() {
		CollectDao dao = new CollectDao(c);
		int textNews = (int) new NewsDao(c).save(news("t", 1));
		int imageNews = (int) new NewsDao(c).save(news("i", 0));
		int id = (int) dao.save(withNews(new Collect(), textNews, 7));
		assertEquals(0, dao.batchSave(Arrays.asList(withNews(new Collect(), imageNews, 7))));
		assertEquals("t", dao.queryById(id, 7).getNews().getTitle());
		assertEquals(1, dao.queryByNewsId(imageNews, 7).size());
		// queryByUser returns two lists. The type-0 news "i" is expected in the one at index 1.
		assertEquals("i", dao.queryByUser(7).get(1).get(0).getNews().getTitle());
		assertEquals(1, dao.delete(id, 7));
		assertEquals(0, dao.batchDelete(dao.queryByNewsId(imageNews)));
		assertTrue(dao.queryByUser(7).get(0).isEmpty() && dao.queryByUser(7).get(1).isEmpty());
	}

	@Test
	public void offLineDao() {
		OffLineDao dao = new OffLineDao(c);
		int newsId = (int) new NewsDao(c).save(news("o", 0));
		int id = (int) dao.save(withNews(new OffLine(), newsId, 7));
		assertEquals(0, dao.batchSave(Arrays.asList(withNews(new OffLine(), newsId, 7))));
		assertEquals("o", dao.queryById(id, 7).getNews().getTitle());
		// Two offline rows point at the same news, so the query for that news returns both.
		assertEquals(2, dao.queryByNewsId(newsId, 7).size());
		assertEquals(1, dao.delete(id, 7));
		assertEquals(0, dao.deleteByUser(7));
		assertTrue(dao.queryByNewsId(newsId).isEmpty());
	}

	/** Deleting an offline, default or collect row leaves the news that another row still uses. */
	@Test
	public void deletionKeepsNewsThatOtherRowsStillUse() {
		NewsDao news = new NewsDao(c);
		CollectDao collects = new CollectDao(c);
		OffLineDao offLines = new OffLineDao(c);
		// defaultNews returns the news id, and these are the first two default rows. So the first
		// one's default id is 1, the value deleted below.
		int first = defaultNews(c, "first");
		int second = defaultNews(c, "second");
		collects.save(withNews(new Collect(), first, 7));
		int offLine = (int) offLines.save(withNews(new OffLine(), first, 7));
		assertEquals(1, offLines.delete(offLine, 7));
		assertNotNull(news.queryById(first));
		// The first news still has a collect row, so deleting its default row must leave the news
		// in place.
		assertEquals(1, new DefaultNewsDao(c).delete(1));
		assertNotNull(news.queryById(first));

		int collect = (int) collects.save(withNews(new Collect(), second, 7));
		offLines.save(withNews(new OffLine(), second, 7));
		// The offline and default rows still use the second news, so removing its collect row must
		// keep it.
		assertEquals(1, collects.delete(collect, 7));
		assertNotNull(news.queryById(second));
	}
}
