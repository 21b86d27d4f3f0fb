/*
 * Builds and runs a phone-number registration page as a scene2d Group. The page has a full-page
 * mask, a skeleton animation as its backdrop, phone, verification-code and password inputs, a
 * cancel icon and a register button. The register button checks the inputs locally and sends them
 * through UserAction.register. On success it logs in with the same phone and password, stores the
 * login data and switches the hosting LoginScreen to its babyInfoPage. Page changes go through the
 * hosting stage treated as a LoginScreen. The NativeFont objects created while building are kept
 * in a set and released by dispose.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.CheckUtils;
import com.elrotro.mgarden.utils.ad.LevelManager;
import com.elrotro.mgarden.utils.ad.PreferenceStore;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.PasswordField;
import com.elrotro.mgarden.utils.guide.SkeletonGroup;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.guide.VerifyCodeField;
import com.elrotro.mgarden.utils.netutils.AppAction;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;

public class LoginRegisterView extends Group implements Disposable {
	TextureImage mask;
	/**
	 * The phone input reuses PasswordField with a false final argument, while the password input
	 * passes true; both expose their inner TextField as textField.
	 */
	PasswordField phoneField, passwordField;
	SkeletonGroup animation;
	NativeLabel registerButton;
	TextureAtlas atlas;
	/**
	 * One style is shared by all three inputs, so changing its fonts or colors changes all of them
	 * together.
	 */
	TextField.TextFieldStyle fieldStyle;
	Group content;
	Actor cancelButton;
	/**
	 * Its inner TextField is named phoneField, but it holds the verification code the user types,
	 * which is read as code on submit.
	 */
	private VerifyCodeField codeField;

	/**
	 * Sizes the page to the stage and loads the atlas before buildUi, which needs the atlas for
	 * the button background. The listener and font fields below are instance initializers, so they
	 * already exist when buildUi runs.
	 */
	public LoginRegisterView(BaseStage stage) {
		setSize(stage.getWidth(), stage.getHeight());
		atlas = (TextureAtlas) AssetLoader.getInstance().load("login/img/login.atlas");
		buildUi();
	}

	/**
	 * Owns each NativeFont created in buildUi, four in all, so that dispose can release them.
	 */
	HashSet<NativeFont> fonts = new HashSet<NativeFont>();

	ClickListener cancelListener = new ClickListener() {
		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			// Dims the red channel as press feedback; returning true makes the stage deliver the
			// matching touchUp to this listener.
			Actor listenerActor = event.getListenerActor();
			listenerActor.getColor().r = 0.8f;
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			Actor listenerActor = event.getListenerActor();
			listenerActor.getColor().r = 1.0f;
			// Closes on release without checking where the pointer ended. The tint is restored
			// first, so the icon looks normal if the page is shown again.
			close();
		}
	};

	public void close() {
		// Only a LoginScreen stage can hide the page. Touch is disabled first so that later taps
		// on it are ignored; setStage turns touch back on when the page is added again.
		if (getStage() != null && getStage() instanceof LoginScreen) {
			setTouchable(Touchable.disabled);
			((LoginScreen) getStage()).hidePage(this);
		}

	}

	FocusListener focusListener = new FocusListener() {
		@Override
		public void keyboardFocusChanged(FocusEvent event, Actor actor,
				boolean focused) {
			// Plays idle2 while the password field has keyboard focus and idle1 for any other
			// focus change, including focus leaving the password field.
			if (passwordField != null && animation != null
					&& actor == passwordField.textField && focused) {
				animation.playAnimation("idle2", true);
			} else {
				animation.playAnimation("idle1", true);
			}
		}
	};

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// Runs on both add and removal. Only on add is touch re-enabled and the focus listener
		// attached to the stage, so focus changes anywhere on that stage reach it.
		if (stage != null) {
			setTouchable(Touchable.enabled);
			stage.addListener(focusListener);
		}
	}

	private void buildUi() {
		content = new Group();
		content.setSize(getWidth(), getHeight());
		// A 3x3 pixmap turned into a nine-patch with one-pixel borders lets the mask stretch over
		// the whole page. The pixmap can be disposed once the Texture has been built from it.
		Pixmap pixmap = new Pixmap(3, 3, Pixmap.Format.RGBA4444);
		pixmap.setColor(new Color(0));
		pixmap.fill();
		mask = new TextureImage(new NinePatchDrawable(new NinePatch(new Texture(pixmap),1,1,1,1)));
		pixmap.dispose();
		mask.setSize(getWidth(), getHeight());
		content.addActor(mask);
		// Tapping the mask outside the inputs hides the soft keyboard.
		mask.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Platform.get().getAppManager().hideSoftInputFromWindow(Gdx.app);
			}
		});
		SkeletonGroup anim = new SkeletonGroup("login/anim/denglu.json");
		animation = anim;
		// Centers the animation within a width of 1423 rather than the page width. Every other
		// widget is then placed relative to the animation's x, y and width.
		anim.setPosition((1423 - anim.getWidth()) / 2, 60);
		content.addActor(anim);
		anim.playAnimation("idle1", true);
		cancelButton = new TextureImage("login/img/ic_cancel.png");
		cancelButton.setPosition(anim.getX() + 804, 544);
		content.addActor(cancelButton);
		cancelButton.addListener(cancelListener);
		final NativeFont titleFont = new NativeFont();
		titleFont.setSize(40);
		titleFont.setTextColor(new Color(Color.WHITE));
		titleFont.setBold(true);
		// Widgets are stacked downward from the title at y 540. Each x is anim.getX() +
		// (anim.getWidth() - width) / 2, which centers it on the animation. Each y is the previous
		// widget's y minus its own height and a gap of 8, 2 or 25.
		NativeLabel titleLabel = new NativeLabel("注册", titleFont, new Color(
				0.42352942f, 0.30588236f, 0.1764706f, 1));
		titleLabel.setPosition(anim.getX()
				+ (anim.getWidth() - titleLabel.getWidth()) / 2, 540);
		content.addActor(titleLabel);
		fonts.add(titleFont);

		final NativeFont hintFont = new NativeFont();
		hintFont.setTextColor(Color.WHITE);
		hintFont.setSize(20);
		hintFont.setBold(true);
		NativeLabel hintLabel = new NativeLabel("请输入您的手机号码。您将会收到验证身份的", hintFont, new Color(
				0.5803922f, 0.5803922f, 0.5803922f, 1.0f));
		hintLabel.setPosition(anim.getX()
				+ (anim.getWidth() - hintLabel.getWidth()) / 2,
				titleLabel.getY() - hintLabel.getHeight() - 8);
		NativeLabel hintLabel2 = new NativeLabel("短信，但我们绝不会发送垃圾消息", hintFont, new Color(
				0.5803922f, 0.5803922f, 0.5803922f, 1.0f));
		hintLabel2.setPosition(anim.getX()
				+ (anim.getWidth() - hintLabel2.getWidth()) / 2,
				hintLabel.getY() - hintLabel2.getHeight() - 2);
		content.addActor(hintLabel);
		content.addActor(hintLabel2);

		final NativeFont inputFont = new NativeFont();
		inputFont.setSize(25);
		inputFont.setTextColor(new Color(Color.WHITE));
		inputFont.appendText("请输入手机号密码1234567890");
		fieldStyle = new TextField.TextFieldStyle();
		fieldStyle.messageFont = inputFont;
		fieldStyle.messageFontColor = new Color(-1802201857);
		fieldStyle.font = inputFont;
		fieldStyle.cursor = TextureImage.createColorDrawable(Color.BROWN, 2, 32);
		fieldStyle.selection = TextureImage.createColorDrawable(Color.GRAY, 2, 40);
		fieldStyle.fontColor = new Color(-5766913);

		phoneField = new PasswordField(new TextureRegion(
				(Texture) AssetLoader.getInstance().load(
						"login/img/ic_phone_default.png")), new TextureRegion(
				(Texture) AssetLoader.getInstance().load("login/img/bg_input.png")),
				fieldStyle, false);
		phoneField.setPosition(anim.getX()
				+ (anim.getWidth() - phoneField.getWidth()) / 2,
				hintLabel2.getY() - 25 - phoneField.getHeight());
		// Allows digits only, up to 11 characters; CheckUtils.isPhoneNumber does the format check
		// later, on submit.
		phoneField.textField
				.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
		phoneField.textField.setMessageText("请输入注册手机号");
		phoneField.textField.setMaxLength(11);
		content.addActor(phoneField);

		codeField = new VerifyCodeField(new TextureRegion(
				(Texture) AssetLoader.getInstance().load("login/img/bg_input.png")),
				fieldStyle, "");
		codeField.setPosition(anim.getX()
				+ (anim.getWidth() - codeField.getWidth()) / 2,
				phoneField.getY() - 8 - codeField.getHeight());
		codeField.phoneField
				.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
		codeField.phoneField.setMessageText("请输入注册验证码");
		codeField.phoneField.setMaxLength(11);
		content.addActor(codeField);
		// When the code field runs this callback, it copies the current trimmed phone text into
		// the field, so the field works with the number typed at that moment.
		codeField.setCallback(new Runnable() {
			@Override
			public void run() {
				codeField.setPhone(phoneField.textField.getText().trim());
			}
		});
		passwordField = new PasswordField(new TextureRegion(
				(Texture) AssetLoader.getInstance().load(
						"login/img/ic_password_default.png")), new TextureRegion(
				(Texture) AssetLoader.getInstance().load("login/img/bg_input.png")),
				fieldStyle, true);
		passwordField.setPosition(anim.getX()
				+ (anim.getWidth() - passwordField.getWidth()) / 2, codeField.getY() - 8
				- passwordField.getHeight());
		// Accepts only characters Java counts as digits or letters. The 16-character cap is set
		// below, while the 6-character minimum is checked only on submit.
		passwordField.textField
				.setTextFieldFilter(new TextField.TextFieldFilter() {
					@Override
					public boolean acceptChar(TextField textField, char key) {
						return Character.isDigit(key) || Character.isLetter(key);
					}
				});
		passwordField.textField.setPasswordCharacter('•');
		passwordField.textField.setMessageText("密码仅支持6-16位数字及英文字符");
		passwordField.textField.setPasswordMode(true);
		passwordField.textField.setMaxLength(16);
		content.addActor(passwordField);


		fonts.add(inputFont);
		fonts.add(hintFont);

		final NativeFont buttonFont = new NativeFont();
		buttonFont.setTextColor(Color.WHITE);
		buttonFont.setSize(38);
		buttonFont.setBold(true);
		Label.LabelStyle buttonStyle = new Label.LabelStyle(buttonFont,
				Color.WHITE);
		buttonStyle.background = new TextureRegionDrawable(
				atlas.findRegion("button_background"));
		// Acts as a button through its label background and registerListener. It also anchors the
		// loading overlays of all three network calls in this class.
		registerButton = new NativeLabel("立即注册", buttonStyle);
		registerButton.setAlignment(Align.center);
		registerButton.setSize(386, 86);

		registerButton.setPosition(anim.getX()
				+ (anim.getWidth() - registerButton.getWidth()) / 2,
				anim.getY() + 20);
		content.addActor(registerButton);
		fonts.add(buttonFont);
		registerButton.addListener(registerListener);

		addActor(content);

		Label.LabelStyle hintStyle = new Label.LabelStyle(fieldStyle.font,
				Color.RED);
		hintStyle.background = new TextureRegionDrawable(
				atlas.findRegion("button_background")).tint(Color.CLEAR);
		NativeLabel agreementHintLabel = new NativeLabel("注册即代表同意《用户协议》",
				(NativeFont) fieldStyle.font, new Color(0xFFFFFFEE));
		// Centered under the password field and placed 15 below the bottom edge of the animation.
		agreementHintLabel.setPosition(passwordField.getX() + passwordField.getWidth()/ 2- agreementHintLabel.getWidth()/2, anim.getY()
				- agreementHintLabel.getHeight() - 15);
		content.addActor(agreementHintLabel);
		agreementHintLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}
		});

	}

	ClickListener registerListener = new ClickListener() {
		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			Actor listenerActor = event.getListenerActor();
			listenerActor.getColor().r = 0.8f;
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			Actor listenerActor = event.getListenerActor();
			listenerActor.getColor().r = 1.0f;
			// 点击立即注册后的动作
			String phone = phoneField.textField.getText().trim();
			String passWord = passwordField.textField.getText().trim();
			String code = codeField.phoneField.getText().trim();
			// All three inputs are trimmed first. The checks run in order and stop at the first
			// failure: empty phone, bad phone format, empty code, empty password, then a password
			// under 6 characters. For example, with a valid phone and code "1234", password
			// "abc12" has length 5 and shows the too-short toast, while "abc123" passes and calls
			// register.
			if (phone.length() == 0) {
				Toast2.show(getStage(), "手机号不能为空");
			} else if (!CheckUtils.isPhoneNumber(phone)) {
				Toast2.show(getStage(), "手机号格式错误");
			}else if (code.length() == 0) {
				Toast2.show(getStage(), "验证码不能为空");
			}else if (passWord.length() == 0) {
				Toast2.show(getStage(), "密码不能为空");
			} else if (passWord.length() < 6) {
				Toast2.show(getStage(), "密码太短");
			} else {
				register(phone, passWord,code);
			}

		}
	};

	/**
	 * Casts without checking, so the stage must be a LoginScreen; switches from this page back to
	 * loginView.
	 */
	void goBack() {
		((LoginScreen) getStage()).showPage(LoginRegisterView.this,
				((LoginScreen) getStage()).loginView);
	}

	void register(final String phone, final String password, String code) {
		Toast2.show(getStage(), "注册...");
		// The callback is built with a loading overlay on registerButton. fail and error show the
		// server's description, and failed, which receives a thrown exception, shows a generic
		// network message.
		UserAction.register(phone, password,code, new NetAction.Callback<UserResult.RegisterResult>(
				UiUtils.createLoadingOverlay(registerButton)) {
			@Override
			public void success(UserResult.RegisterResult result) {
				onRegisterSuccess(result);
			}

			@Override
			public void fail(NetResult result) {
				Toast2.show(getStage(), result.getDescription());
			}

			@Override
			public void failed(Throwable t) {
				Toast2.show(getStage(), "网络异常");
			}

			@Override
			public void error(NetResult result) {
				Toast2.show(getStage(), result.getDescription());
			}

			public void onRegisterSuccess(UserResult.RegisterResult result) {
				Toast2.show(getStage(), "注册成功");
				// Login and app activation happen only while the page is still on a stage; the
				// success toast is shown regardless.
				if(getStage() != null){
					login(phone, password);
					AppAction.appActivate("1");
				}
			}
		});
	}

	/**
	 * Signs in with the credentials just registered. Only success is overridden here, so other
	 * outcomes fall to the inherited NetAction.Callback methods.
	 */
	void login(final String phone, String password) {
		UserAction.login(phone, password,
				new NetAction.Callback<UserResult.LoginResult>(UiUtils
						.createLoadingOverlay(registerButton)) {
					@Override
					public void success(UserResult.LoginResult result) {
						onLoginSuccess(result);
					}

					public void onLoginSuccess(UserResult.LoginResult result) {
						if (getStage() != null) {
							// Inside the stage check, the steps run in this order: user info is
							// set, the phone is saved to user preferences and flushed, and level
							// data and the ch/cls values are saved. Only then does the page
							// change.
							UserInfo.init(result.getInfo());
							Preferences preferences = PreferenceStore
									.getUserPreferences();
							preferences.putString("phone", phone);
							preferences.flush();
							LevelManager.getInstance().saveLoginLevels(result);
							Platform.get().getAppManager()
									.saveClsAndCh(result.getCh(),result.getCls());
							if (getStage() != null
									&& getStage() instanceof LoginScreen) {
								// Touch is disabled before the phone is passed to babyInfoPage and
								// the pages switch, as in close.
								setTouchable(Touchable.disabled);
								((LoginScreen) getStage()).babyInfoPage
										.setPhone(phone);
								((LoginScreen) getStage()).showPage(LoginRegisterView.this,
										((LoginScreen) getStage()).babyInfoPage);
							}
						}
					}

				});
	}

	void sendVerifyCode(String phone, String code) {
		Toast2.show(getStage(), "发送验证码...");
		// The static send time is set before the request, so it is recorded even when sending
		// fails.
		VerifyCodeField.lastSendTime = System.currentTimeMillis();
		UserAction.identify(phone,
				new NetAction.Callback<NetResult>(UiUtils
						.createLoadingOverlay(registerButton)) {
					@Override
					public void success(NetResult result) {
						Toast2.show(getStage(), "发送验证码成功");
						if (getStage() != null) {
							// onCodeSent runs only after a successful send, and only if the page
							// is still on a stage.
							onCodeSent(phone, code);
						}
					}

					@Override
					public void fail(NetResult result) {
						Toast2.show(getStage(), result.getDescription());
					}

					@Override
					public void failed(Throwable t) {
						Toast2.show(getStage(), "网络异常");
					}

					@Override
					public void error(NetResult result) {
						Toast2.show(getStage(), result.getDescription());
					}
				});
	}

	void onCodeSent(String phone, String code) {

	}
	@Override
	public void dispose() {
		// Disposes the mask and each owned font. An exception from one font is printed, and the
		// loop continues with the rest.
		if (mask != null) {
			mask.dispose();
		}
		for (NativeFont nativeFont : fonts) {
			try {
				nativeFont.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Emptying the set means a second dispose call does not dispose the same fonts again.
		fonts.clear();
	}
}
