/*
 * Stand-alone main that registers a new user via UserAPI.registerUser, deriving email, password,
 * nickname and description from the current millisecond time so each run sends new values, and
 * attaching one Sina and one Renren SNS bean. A registration error is printed and Assert.fail
 * raises an Error, which the outer catch of Exception does not catch.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.sns.RenrenBean;
import com.velvaza.dibits2.client.entity.sns.SNSBean;
import com.velvaza.dibits2.client.entity.sns.SinaBean;
import com.velvaza.dibits2.client.entity.user.Gender;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.io.File;
import java.util.ArrayList;

import junit.framework.Assert;

public class IxtanorTest {

	public static void main(String[] args) {
		// getResource("") resolves to the classpath location of this class's package, and that
		// path becomes photoFile.
		File photoFile = new File(new IxtanorTest().getClass().getResource("").getFile());
		try {
			// For a time value n, the email becomes testusern, the password test.n and the
			// nickname TestUsern.
			long num = System.currentTimeMillis();
			String email = "testuser" + num
					+ "";
			String password = "test." + num;
			String nickName = "TestUser" + num;
			Byte gender = Gender.MAN;
			String description = num+"";
			String city = "\ufffd\ufffd\ufffd\ufffd";
			String school = "";
			ArrayList<SNSBean> snsList = new ArrayList<SNSBean>();
			snsList.add(new SinaBean(123l, "", ""));
			snsList.add(new RenrenBean(123l, "", ""));
			try {
				UserAPI.registerUser(email, password, nickName,
						photoFile, gender, description,
						city, school, snsList);
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
				Assert.fail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
