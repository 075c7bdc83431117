/*
 * Keeps the app's current user in the static MYSELF and supplies its id to DibitsHttpClient
 * through loadCurrentUserID. The profile loads lazily: while myPersonalInfo is null, each getter
 * calls the private logIn(). That method reads id, email and password from GlobalVariable's shared
 * preferences and, if the id is positive, builds a UserPersonalInfo and starts GetUserInfo to fill
 * in the name and photo with UserAPI.login. logIn(email, pwd) and regist contact the server, store
 * the credentials on success and report failures through Tools.ErrorCatcher. clearMyData wipes
 * both memory and preferences. Until a user is found, getID falls back to visitorsID.
 */
package com.velvaza.dibits.data;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.velvaza.dibits.R;
import com.velvaza.dibits.developtools.DibitsDevelop;
import com.velvaza.dibits.frame.IResLoader;
import com.velvaza.dibits.oauth.SNSManager;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.sns.SNSBean;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.entity.user.User;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 这是用户数据代理类，可用来存储用户信息，并可提供用户信息 如果是匿名用户，那么uid将取到访问者身份的ID。
 */
public class UserAgent implements IResLoader, java.io.Serializable, DibitsHttpClient.UserIDLoader {
	private static final long serialVersionUID = -1482406595000905775L;

	/* 访问者身份的ID */
	private static int visitorsID = -1;		// 默认-1

	/**
	 * 设置访问者身份ID
	 * 
	 * @param uid
	 */
	public static void setVisitorsID(int uid) {
		// Only values of zero or less are stored; setVisitorsID(5) leaves visitorsID at -1.
		if (uid <= 0) {
			System.err.println("visitorsID: "+uid);
			visitorsID = uid;
		}
	}

	/**
	 * 默认 访问者身份ID
	 * 
	 * @return
	 */
	public static boolean isDefaultVisitorsID() {
		return -1 == visitorsID;
	}

	/**
	 * 用户的个人信息
	 */
	private UserPersonalInfo myPersonalInfo;

	/**
	 * Set by a successful login, a registration, doOK or a load from preferences, and cleared only
	 * by clearMyData.
	 */
	private boolean uLoginState = false;

	/**
	 * 默认为匿名用户
	 */
	public UserAgent() {
	}

	public UserPersonalInfo getUserInfo() {
		return myPersonalInfo;
	}

	public void setUserInfo(UserPersonalInfo myPersonalInfo) {
		this.myPersonalInfo = myPersonalInfo;
	}

	/**
	 * 
	 * @return 返回当前用户
	 */
	public static UserAgent getCurrentUser() {
		return MYSELF;
	}

	public static void setCurrentUser(UserAgent user) {
		// MYSELF is created when the class loads, so this only takes effect if code in the package
		// has set it to null.
		if (MYSELF == null) {
			MYSELF = user;
		}
	}

	@Override
	public Integer loadCurrentUserID() {
		// getID already catches its own failures; the -1 here covers a failure outside it, such as
		// a null current user.
		Integer id = null;
		try {
			id = getCurrentUser().getID();
		} catch (Throwable e) {
			e.printStackTrace();
			id = -1;
		}
		return id;
	}

	public void loadUserByOauth(User user) {
	}

	static UserAgent MYSELF = new UserAgent();

	/**
	 * Runs confirmUserInfo on a background thread, so the name lookup after a login from
	 * preferences does not block the caller.
	 */
	private class GetUserInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			confirmUserInfo();
			return null;
		}
	}

	private void confirmUserInfo() {
		// Runs only when no name is known and the network is up: it logs in again with the stored
		// email and password and copies the name and photo URL. getName and getPhotoURL also call
		// this on the caller's thread. A null myPersonalInfo throws NullPointerException here, and
		// every caller catches it.
		if (myPersonalInfo.getUserName()==null && Tools.NetChecker.netAvailable()) {
			try {
				TinyUser newUserInfo = UserAPI.login(getEmail(),
						getPWD());
				if (newUserInfo != null)
					configCUserDetail(newUserInfo.getUserName(),
							newUserInfo.getPhotoURL(), newUserInfo.getSnsBeanList());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用户的唯一标识
	 */
	public int getID() {
		// With no stored user, logIn leaves myPersonalInfo null, the next line throws, and
		// visitorsID (default -1) is returned.
		int returnID = visitorsID;
		try {
			if (myPersonalInfo == null)
				logIn();
			returnID = myPersonalInfo.getID();
		} catch (Throwable e) {
			System.err.println("err uid: "+e.getMessage());
		}
		return returnID;
	}

	/**
	 * 用户的密码，将在用户注册，和修改的时候方便使用
	 */
	public String getPWD() {
		// Returns "" when no profile can be loaded, but null when a profile exists without a
		// password.
		String returnPwd = "";
		try {
			if (myPersonalInfo == null)
				logIn();
			returnPwd = myPersonalInfo.getPWD();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return returnPwd;
	}

	/**
	 * 用户的邮箱地址，将在用户注册，和修改的时候方便使用
	 */
	public String getEmail() {
		String returnEmail = "";
		try {
			if (myPersonalInfo == null)
				logIn();
			returnEmail = myPersonalInfo.getEmail();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return returnEmail;
	}

	/**
	 * 用户的昵称
	 */
	public String getName() {
		String returnName = "";
		try {
			if (myPersonalInfo == null)
				logIn();
			confirmUserInfo();
			// With no name after the lookup, the localized unknown string is used; if even that
			// fails, the method returns "".
			if(myPersonalInfo.getUserName()!=null) returnName = myPersonalInfo.getUserName();
			else returnName = GlobalVariable.getActivity().getString(R.string.unknow);
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		return returnName;
	}

	/**
	 * 得到用户头像的URL地址
	 */
	public String getPhotoURL() {
		String returnPhotoURL = "";
		try {
			if (myPersonalInfo == null)
				logIn();
			confirmUserInfo();
			returnPhotoURL = myPersonalInfo.getPhotoURL();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return returnPhotoURL;
	}

	/**
	 * 判断用户是否已登陆
	 * 
	 * @return
	 */
	public boolean isLoggedIn() {
		return uLoginState;
	}

	/**
	 * 用户的昵称
	 */
	public void setMyName(String name) {
		// Unlike the getters this has no catch, so with no stored user myPersonalInfo stays null
		// and a NullPointerException reaches the caller.
		if (myPersonalInfo == null)
			logIn();
		myPersonalInfo.setUserName(name);
	}

	/**
	 * 用户的头像
	 */
	public void setMyIcon(String icon) {
		if (myPersonalInfo == null)
			logIn();
		myPersonalInfo.setPhotoURL(icon);
	}

	@Override
	public String getResDescribe() {
		return "用户信息";
	}

	@Override
	public void loadResource() {
		// Loads the stored user as part of the app's resource loading.
		logIn();
	}

	/**
	 * 读取本地保存的用户配置信息并登录，随后在后台补全用户信息
	 */
	private void logIn() {
		try {
			SharedPreferences userPreferences = GlobalVariable
					.getSharedPreferences();
			String uEmail = userPreferences.getString("email", null);
			String uPwd = userPreferences.getString("pwd", null);
			// id 0 is the default and means no stored user; only positive ids count as logged in.
			int id = userPreferences.getInt("id", 0);
			// 获得本地用户设置成功，更新用户信息
			if (id > 0) {
				configCUser(id, uEmail, uPwd);
				uLoginState = true;
				// Starts the background name lookup; doInBackground ignores the two null
				// arguments.
				new GetUserInfo().execute(null, null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 如果按登录按钮，这里将首先检测用户的邮箱和密码是否正确，否则提示错误。
	 */
	public void logIn(String email, String pwd) {
		try {
			// 登录操作，会向网络发送数据
			TinyUser cuser = UserAPI.login(email, pwd);
			if (cuser != null) {
				configCUser(cuser.getID(), email, pwd, cuser.getUserName(),
						cuser.getPhotoURL(), cuser.getSnsBeanList());
				uLoginState = true;
				saveUserInfoLocal();
			} else {
				Tools.ErrorCatcher
						.setErrorInfo(R.string.exp_server_error);
			}
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			boolean isIllegalInput = false;
			try {
				int errorCode = e.getErrorCode();
				// 非法登录
				if (errorCode == DEC.Commons.CLIENT_AUTH_FAILED.getCode()) {
					isIllegalInput = true;
				}

				if (isIllegalInput)
					Tools.ErrorCatcher
                            .setErrorInfo(R.string.exp_illegal_input_pwdoremail);
				else
					Tools.ErrorCatcher.setErrorInfo(R.string.exp_unknown);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
     * 注册新用户，成功后保存用户信息并置为登录状态
	 * 
	 * @param userName
	 *            用户名
	 * @param userEmail
	 *            用户邮箱
	 * @param userPWD
	 *            用户密码
	 * @param gender
	 *            性别
	 * @param introduction
	 *            个人介绍
	 * @param city
	 *            城市
	 * @param school
	 *            学校
	 */
	public void regist(String userName, String userEmail, String userPWD, Byte gender,
			String introduction, String city, String school) {
		// When the network is unavailable this does nothing and sets no error. The uploader's
		// current image file, which may be null, is sent as the avatar.
		try {
			// 注册操作，会向网络发送数据
			if (Tools.NetChecker.netAvailable()) {
				ArrayList<SNSBean> snsBeanList = SNSManager.getInstance().getSnsBeans();
				try {
					TinyUser cuser = UserAPI.registerUser(userEmail, userPWD,
							userName, (GlobalVariable.getPhotoUploader()).getCurrentImgFile(),
							gender, introduction, city, school, snsBeanList);
					// If the API returns a null TinyUser, this line throws NullPointerException,
					// which is handled below by trying a plain login with the same credentials.
					int id = cuser.getID();
					String photoURL = cuser.getPhotoURL();
					configCUser(id, userEmail, userPWD, userName, photoURL, null);
					saveUserInfoLocal();
					uLoginState = true;
				} catch (DibitsExceptionC e) {
					e.printStackTrace();
					DibitsDevelop.printInfo("e.getErrorCode()===" + e.getErrorCode());
					Tools.ErrorCatcher
                            .setErrorInfo(R.string.exp_server_error);
				} catch (NullPointerException ne) {
					// 注册返回的数据异常时，用同一账号尝试登录一次
					logIn(userEmail, userPWD);
					// After that fallback login, success clears the error info and failure reports
					// a server error.
					if (!isLoggedIn()) {
						DibitsDevelop.printError("注册不成功，且注册过程中未捕获到异常！");
						Tools.ErrorCatcher
                                .setErrorInfo(R.string.exp_server_error);
					} else {
						Tools.ErrorCatcher.clearErrorInfo();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册完成，可以安全的保存用户信息
	 */
	public void doOK() {
		// Stores the profile already set up and marks the user logged in; myPersonalInfo must be
		// set.
		saveUserInfoLocal();
		uLoginState = true;
	}

	/**
	 * 清理所有用户的数据结构
	 */
	public void clearMyData() {
		// Removing the three keys makes the next private logIn() find id 0 and leave the agent
		// anonymous.
		uLoginState = false;
        myPersonalInfo = null;

		SharedPreferences userPreferences = GlobalVariable
				.getSharedPreferences();
		userPreferences.edit().remove("id").remove("pwd").remove("email")
				.commit();
	}

	/**
	 * 配置用户信息
	 * 
	 * @param id
	 * @param email
	 * @param pwd
	 * @param name
	 * @param photoURL
	 * @param snsBeanList
	 */
	public void configCUser(int id, String email, String pwd, String name,
			String photoURL, List<SNSBean> snsBeanList) {
		configCUser(id, email, pwd);
		configCUserDetail(name, photoURL, snsBeanList);
	}

	/**
	 * 配置更多详细用户信息
	 * 
	 * @param name
	 * @param photoURL
	 * @param snsBeanList
	 */
	private void configCUserDetail(String name, String photoURL, List<SNSBean> snsBeanList) {
		// Needs myPersonalInfo, so configCUser(int, String, String) must run first.
		myPersonalInfo.setUserName(name);
		myPersonalInfo.setPhotoURL(photoURL);
	}

	/**
	 * 配置用户基本信息
	 * 
	 * @param id
	 * @param email
	 * @param pwd
	 */
	private void configCUser(int id, String email, String pwd) {
		// Replaces the whole profile, so the name and photo URL are null until configCUserDetail
		// runs.
		myPersonalInfo = new UserPersonalInfo(id, email, pwd, null, null);
	}

	/**
	 * 保存用户信息到sharepreference中
	 */
	private void saveUserInfoLocal() {
		SharedPreferences userPreferences = GlobalVariable.getSharedPreferences();
		SharedPreferences.Editor ed = userPreferences.edit();

		// The values come from MYSELF rather than this, and the id comes from getID(), which can
		// fall back to visitorsID.
		ed.putString("pwd", MYSELF.myPersonalInfo.myPWD);
		ed.putString("email", MYSELF.myPersonalInfo.myEmail);
		ed.putInt("id", getID());

		if (ed.commit()) {
		}
	}

	/**
	 * 用户登录信息
	 * 
	 */
	public class UserPersonalInfo extends TinyUser implements Serializable {

		private static final long serialVersionUID = 3035835737650985166L;

		private String myEmail;
		private String myPWD;

		/**
		 * 配置该对象的基本用户信息
		 * 
		 * @param uid
		 * @param email
		 * @param pwd
		 * @param name
		 * @param photoURL
		 */
		public UserPersonalInfo(int uid, String email, String pwd, String name,
				String photoURL) {
			super(uid);
			// The email and password are kept here; the id goes to the TinyUser base.
			myEmail = email;
			myPWD = pwd;
		}

		public String getPWD() {
			return myPWD;
		}

		public String getEmail() {
			return myEmail;
		}

	}
}
