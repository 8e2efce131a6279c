package com.privavia.cggs.huanxin.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privavia.cggs.huanxin.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The contact list UserGroupActivity stores after the chat login (nothing in the app reads it back, so the test reads the table). */
@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

	private static User user(String name, String nick, String header) {
		User u = new User();
		u.setUsername(name);
		u.setNick(nick);
		u.setHeader(header);
		return u;
	}

	@Test
	public void savedContactsReplaceTheOldOnes() {
		Context app = RuntimeEnvironment.getApplication();
		UserDao dao = new UserDao(app);
		dao.saveContactList(Arrays.asList(user("old", "旧", "J")));
		dao.saveContactList(Arrays.asList(user("item_groups", "群聊", ""), user("wang", "王", "W")));
		SQLiteDatabase db = app.openOrCreateDatabase("huanxin_users.db", Context.MODE_PRIVATE, null);
		Cursor rows = db.rawQuery("SELECT username, nick, header FROM users ORDER BY username", null);
		StringBuilder read = new StringBuilder();
		while (rows.moveToNext()) {
			read.append(rows.getString(0)).append('/').append(rows.getString(1)).append('/').append(rows.getString(2)).append(';');
		}
		rows.close();
		db.close();
		assertEquals("item_groups/群聊/;wang/王/W;", read.toString());
	}
}
