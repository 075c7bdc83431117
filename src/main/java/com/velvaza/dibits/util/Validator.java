package com.velvaza.dibits.util;

import com.velvaza.dibits.R;

import java.util.regex.Pattern;

/**
 * 登录、注册表单的检查：不合格时提示原因并返回false
 */
public final class Validator {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final int PWD_MIN = 6;
	private static final int PWD_MAX = 16;
	private static final int NAME_MIN = 2;
	private static final int NAME_MAX = 24;

	private Validator() {
	}

	/**
	 * @param isSignin 登录表单时为true，提示统一的"邮箱或密码错误"
	 */
	public static boolean validateEmail(String email, boolean isSignin) {
		if (email == null || email.length() == 0) {
			Tools.toastInfo("请输入邮箱！");
			return false;
		}
		if (!EMAIL.matcher(email).matches()) {
			// On sign-in, a malformed email gets the same message as a bad password, so both
			// fields share one message.
			if (isSignin)
				Tools.toastInfo(R.string.exp_illegal_input_pwdoremail);
			else
				Tools.toastInfo("邮箱格式不正确！");
			return false;
		}
		return true;
	}

	public static boolean validatePWD(String pwd, boolean isSignin) {
		if (pwd == null || pwd.length() == 0) {
			Tools.toastInfo("请输入密码！");
			return false;
		}
		if (pwd.length() < PWD_MIN || pwd.length() > PWD_MAX) {
			if (isSignin)
				Tools.toastInfo(R.string.exp_illegal_input_pwdoremail);
			else
				Tools.toastInfo("密码长度应为" + PWD_MIN + "-" + PWD_MAX + "个字符！");
			return false;
		}
		return true;
	}

	public static boolean validateUserName(String name) {
		// A null name falls here too; length counts chars, so a two-character Chinese name passes.
		if (name == null || name.length() < NAME_MIN) {
			Tools.toastInfo("字符长度小于2，不符合用户名规则");
			return false;
		}
		if (name.length() > NAME_MAX) {
			Tools.toastInfo("最多" + NAME_MAX + "个字符，不符合用户名规则");
			return false;
		}
		if (name.contains(" ")) {
			Tools.toastInfo("文本中包含空格，不符合用户名规则！");
			return false;
		}
		return true;
	}
}
