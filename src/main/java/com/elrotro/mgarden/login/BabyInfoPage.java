/*
 * Builds a full-screen scene2d form that shows a phone number and collects a baby's nickname,
 * birthday and gender, then sends them to the server and moves on to another stage. The
 * constructor lays out every actor from one atlas and three native fonts, and attaches the
 * listener fields to the back arrow, the birthday field, the gender buttons and labels, and the
 * submit label. Submitting checks the inputs and calls UserAction.updateInfo. On success it stores
 * the values in UserInfo and fades to an overlay stage that is created once and kept on LoginGame.
 * Going back asks the owning LoginScreen to hide this page, and dispose releases the backdrop and
 * the fonts.
 */
package com.elrotro.mgarden.login;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.dialog.UserInfoPanel;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.utils.AppHelperFactory;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.Transitions;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.text.SimpleDateFormat;
import java.util.HashSet;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeLabel;
import net.mwplay.nativefont.NativeTextField;

public class BabyInfoPage extends Group implements Disposable {
    TextureAtlas atlas;
    UserInfoPanel hintPanel;
    Button boyButton,girlButton;
    private final NativeLabel submitButton;
    BaseStage owner;
    String phone;
    private final TextureImage backdrop;
    private final NativeTextField birthdayField;
    private final TextField.TextFieldStyle fieldStyle;
    NativeTextField nicknameField;
    private final TextureImage backButton;
    NativeLabel phoneLabel;
    /**
     * Each NativeFont created in the constructor is added here so dispose can release it, and the
     * set keeps a font from being disposed twice.
     */
    private final HashSet<NativeFont> fonts=new HashSet<>();
    public BabyInfoPage(BaseStage ownerStage,String phone)
    {
        this.phone=phone;
        owner=ownerStage;
        // The page covers the whole owning stage, and positions below are measured down from the
        // top by subtracting from getHeight().
        setSize(ownerStage.getWidth(),ownerStage.getHeight());
        // Color(0) is fully transparent, so the backdrop is invisible but still takes taps on
        // empty areas, and those taps hide the soft keyboard.
        backdrop=new TextureImage(TextureImage.createColorDrawable(new Color(0), (int) getWidth(), (int) getHeight()));
        backdrop.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Platform.get().getAppManager().hideSoftInputFromWindow(Gdx.app);
            }
        });
        addActor(backdrop);
        atlas= (TextureAtlas) AssetLoader.getInstance().get("login/img/login.atlas");
        TextureImage bgImage=new TextureImage(atlas,"bg");
        bgImage.setPosition(213,getHeight()-719);
        backButton=new TextureImage(atlas,"ic_back");
        backButton.setPosition(160,getHeight()-262);
        // Children draw in the order they are added, so bgImage, added next, is drawn over the
        // back arrow wherever the two overlap.
        addActor(backButton);
        addActor(bgImage);
        backButton.addListener(backListener);
        NativeFont titleFont=new NativeFont();
        titleFont.setSize(40);
        titleFont.setTextColor(new Color(Color.WHITE));
        titleFont.setBold(true);
        NativeLabel titleLabel=new NativeLabel("宝宝资料",titleFont);
        // Centers the title over bgImage with x = bg.x + (bg.width - label.width) / 2, and places
        // it 80 px below the top edge.
        titleLabel.setPosition(bgImage.getX()+(bgImage.getWidth()-titleLabel.getWidth())/2, getHeight() - 80-titleLabel.getHeight());
        addActor(titleLabel);
        fonts.add(titleFont);
        hintPanel=new UserInfoPanel(false);
        hintPanel.setPosition(bgImage.getX()+(bgImage.getWidth()-hintPanel.getWidth())/2,titleLabel.getY()-15-hintPanel.getHeight());
        addActor(hintPanel);
        NativeFont smallFont=new NativeFont();
        smallFont.setSize(32);
        smallFont.setTextColor(new Color(Color.WHITE));
        smallFont.appendText("请输入手机号密码1234567890");
        fonts.add(smallFont);
        // The width used for centering on the next line comes from this placeholder text, not from
        // the real phone number that postText sets afterwards.
        phoneLabel=new NativeLabel("01234567890",smallFont,new Color(0xBFBFBFEE));
        phoneLabel.setPosition(bgImage.getX()+(bgImage.getWidth()-phoneLabel.getWidth())/2, hintPanel.getY()-15-phoneLabel.getHeight());
        phoneLabel.postText(phone);
        addActor(phoneLabel);
        TextureImage nicknameLine=new TextureImage(atlas.findRegion("line_data"));
        // The three rows sit 80, 179 and 278 px below the phone label, so they are 99 px apart,
        // and each row's label is placed 20 px above its divider line.
        nicknameLine.setPosition(bgImage.getX()+(bgImage.getWidth()-nicknameLine.getWidth())/2,phoneLabel.getY()-80);
        NativeLabel nicknameLabel=new NativeLabel("宝宝昵称",smallFont,new Color(0xBFBFBFFF));
        nicknameLabel.setPosition(bgImage.getX()+198,nicknameLine.getY()+20+nicknameLine.getHeight());
        addActor(nicknameLabel);
        addActor(nicknameLine);
        // One style is shared by both text fields, so a change to it affects the nickname field
        // and the birthday field alike.
        fieldStyle=new TextField.TextFieldStyle();
        fieldStyle.messageFont=smallFont;
        fieldStyle.messageFontColor=new Color(0x949494FF);
        fieldStyle.font=smallFont;
        fieldStyle.cursor= TextureImage.createColorDrawable(Color.BROWN,2,32);
        fieldStyle.selection= TextureImage.createColorDrawable(Color.GRAY,2,40);
        // As an RGBA8888 int, 255 is opaque black, and it is used for the typed text.
        fieldStyle.fontColor=new Color(255);
        nicknameField=new NativeTextField("",fieldStyle);
        nicknameField.setAlignment(Align.right);
        nicknameField.setWidth(400);
        // The 400 px right-aligned field ends 192 px inside bgImage's right edge, which mirrors
        // the 198 px left inset of the row label.
        nicknameField.setPosition(bgImage.getX()+bgImage.getWidth()-192-nicknameField.getWidth(),nicknameLabel.getY());
        nicknameField.setMessageText("请输入昵称");
        addActor(nicknameField);
        TextureImage birthdayLine=new TextureImage(atlas.findRegion("line_data"));
        birthdayLine.setPosition(bgImage.getX()+(bgImage.getWidth()-birthdayLine.getWidth())/2,phoneLabel.getY()-99-80);
        NativeLabel birthdayLabel=new NativeLabel("宝宝生日",smallFont,new Color(0xBFBFBFFF));
        birthdayLabel.setPosition(bgImage.getX()+198,birthdayLine.getY()+20+birthdayLine.getHeight());
        addActor(birthdayLabel);
        addActor(birthdayLine);
        birthdayField=new NativeTextField("",fieldStyle);
        birthdayField.setAlignment(Align.right);
        birthdayField.setWidth(400);
        birthdayField.setPosition(bgImage.getX()+bgImage.getWidth()-192-birthdayField.getWidth(),birthdayLabel.getY());
        birthdayField.setMessageText("点击选择生日");
        // Disabling the field blocks typing, so its text comes only from the date picker opened by
        // birthdayListener.
        birthdayField.setDisabled(true);
        addActor(birthdayField);
        birthdayField.addListener(birthdayListener);
        TextureImage genderLine=new TextureImage(atlas.findRegion("line_data"));
        genderLine.setPosition(bgImage.getX()+(bgImage.getWidth()-genderLine.getWidth())/2,phoneLabel.getY()-198-80);
        NativeLabel genderLabel=new NativeLabel("宝宝性别",smallFont,new Color(0xBFBFBFFF));
        genderLabel.setPosition(bgImage.getX()+198,genderLine.getY()+20+genderLine.getHeight());
        addActor(genderLabel);
        addActor(genderLine);
        // Both gender buttons share this style, and only the checked drawable shows which one is
        // selected.
        Button.ButtonStyle buttonStyle=new Button.ButtonStyle();
        buttonStyle.down=new TextureRegionDrawable(atlas.findRegion("data_unselected"));
        buttonStyle.up=new TextureRegionDrawable(atlas.findRegion("data_unselected"));
        buttonStyle.checked=new TextureRegionDrawable(atlas.findRegion("data_selected"));
        boyButton=new Button(buttonStyle);
        boyButton.setName("boy");
        boyButton.setPosition(genderLabel.getX()+genderLabel.getWidth()+166,genderLabel.getY());
        NativeLabel boyLabel = new NativeLabel("小王子", smallFont, new Color(0xBFBFBFFF));
        boyLabel.setName("boy");
        // The label is widened by the button width plus 12 and starts at the button's x with
        // right-aligned text. It therefore spans both the button and the text, and a tap on either
        // area reaches genderListener.
        boyLabel.setWidth(boyLabel.getWidth()+boyButton.getWidth()+12);
        boyLabel.setPosition(boyButton.getX(),genderLabel.getY());
        boyLabel.setAlignment(Align.right);
        addActor(boyButton);
        addActor(boyLabel);
        girlButton=new Button(buttonStyle);
        girlButton.setName("girl");
        // The girl option starts 50 px after the end of the boy label.
        girlButton.setPosition(boyLabel.getX()+boyLabel.getWidth()+50,genderLabel.getY());
        NativeLabel girlLabel = new NativeLabel("小公主", smallFont, new Color(0xBFBFBFFF));
        girlLabel.setName("girl");
        girlLabel.setWidth(girlLabel.getWidth()+girlButton.getWidth()+12);
        girlLabel.setPosition(girlButton.getX(),genderLabel.getY());
        girlLabel.setAlignment(Align.right);
        addActor(girlButton);
        addActor(girlLabel);
        // The names "boy" and "girl" set on the buttons and labels let one shared listener tell
        // which option was tapped.
        boyButton.addListener(genderListener);
        girlButton.addListener(genderListener);
        boyLabel.addListener(genderListener);
        girlLabel.addListener(genderListener);
        NativeFont bigFont=new NativeFont();
        bigFont.setTextColor(Color.WHITE);
        bigFont.setSize(38);
        bigFont.setBold(true);
        Label.LabelStyle labelStyle=new Label.LabelStyle(bigFont,Color.WHITE);
        labelStyle.background=new TextureRegionDrawable(atlas.findRegion("button_background"));
        submitButton=new NativeLabel("立即登录",labelStyle);
        submitButton.setAlignment(Align.center);
        submitButton.setSize(386,86);
        submitButton.setPosition(519,getHeight()-697);
        addActor(submitButton);
        fonts.add(bigFont);
        submitButton.addListener(loginTouchListener);
    }

    /**
     * Stores the number and shows it in the label, exactly as setPhone does.
     */
    public void updatePhone(String phone)
    {
        this.phone=phone;
        if (this.phoneLabel!=null)
        {
            this.phoneLabel.postText(phone);
        }
    }

    public void setPhone(String phone)
    {
        this.phone=phone;
        if (this.phoneLabel!=null)
        {
            this.phoneLabel.postText(phone);
        }
    }

    public void goBack()
    {
        // Does nothing unless the page sits on a LoginScreen.
        if (this.getStage()!=null&&this.getStage() instanceof LoginScreen)
        {
            // Input stays off while the page hides, so repeated taps cannot trigger it again.
            // setStage turns input back on when the page is added to a stage.
            setTouchable(Touchable.disabled);
            ((LoginScreen) getStage()).hidePage(this);
        }
    }

    //立即登录按钮的点击侦听
    ClickListener loginTouchListener=new ClickListener(){
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Lowering the red channel tints the label as press feedback, and touchUp restores it.
            // Returning true is what makes touchUp arrive, and it arrives even when the finger is
            // released off the label, so submit runs on any release.
            event.getListenerActor().getColor().r=0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r=1;
            submitInfo();
        }
    };

    ClickListener genderListener= new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            try{
                // The name "boy" checks the boy option and any other name checks the girl option,
                // so after a click exactly one is checked.
                if (event.getListenerActor().getName().equals("boy"))
                {
                    boyButton.setChecked(true);
                    girlButton.setChecked(false);
                }
                else
                {
                    boyButton.setChecked(false);
                    girlButton.setChecked(true);
                }
            }catch (Exception e){}
        }
    };

    ClickListener birthdayListener=new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            String oldText=birthdayField.getText();
            // The current text is passed as the picker's starting value. A chosen value overwrites
            // the field, and cancelling leaves it unchanged.
            Platform.get().getAppManager().showDataSelector("选择宝宝生日",oldText,new Input.TextInputListener(){

                @Override
                public void input(String text) {
                    birthdayField.setText(text);
                }

                @Override
                public void canceled() {

                }
            });
        }
    };

    ClickListener backListener=new ClickListener(){
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r=0.8f;
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            event.getListenerActor().getColor().r=1;
            goBack();
        }
    };

    //提交宝宝资料并登录游戏
    private void submitInfo()
    {
        String date=birthdayField.getText();
        String name=nicknameField.getText();
        // The checks run in order: nickname, then birthday, then gender. The first failing check
        // shows a toast and stops, so no request is sent.
        if (name==null||name.length()==0)
        {
            Toast2.show(getStage(),"昵称不为空");
            return;
        }
        if (date==null||date.length()==0)
        {
            Toast2.show(getStage(),"生日不为空");
            return;
        }
        if (!boyButton.isChecked()&&!girlButton.isChecked())
        {
            Toast2.show(getStage(),"选择宝宝性别");
            return;
        }
        // If parsing fails, the birthday stays 0 and 0 is still sent. For example, "2020年03月05日"
        // becomes the epoch milliseconds of local midnight on 5 March 2020, in the default time
        // zone.
        long parsedBirthday=0;
        try {
            parsedBirthday= new SimpleDateFormat("yyyy年MM月dd日").parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This copy is never reassigned, so the anonymous callback below can capture it.
        long birthday=parsedBirthday;
        UserAction.updateInfo(UserInfo.get().getUid(), UserInfo.get().getToken(), name, birthday,
                boyButton.isChecked()?1:0, new NetAction.Callback<UserResult.UpdateInfoResult>(UiUtils.createLoadingOverlay(submitButton)) {
                    @Override
                    public void success(UserResult.UpdateInfoResult updateInfoResult) {
                        // If the page has left its stage before the reply arrives, the result is
                        // ignored.
                        if(getStage()!=null){
                            UserInfo.get().setAlias(name);

                            UserInfo.get().setBirthday(birthday);

                            UserInfo.get().setSex(boyButton.isChecked() ? 1 : 0);
                            UserInfo.init(UserInfo.get());
                            // The first successful submit creates the overlay stage from the app's
                            // package name, attaches it to sharedResources and fades there. Later
                            // submits fade straight to the existing overlayStage. In both cases
                            // the runnable disposes the stage this page was on once the fade ends.
                            if(LoginGame.getInstance().overlayStage == null) {
                                LoginGame.getInstance().overlayStage = AppHelperFactory.getAppHelper(Platform.get().getAppManager().getPackageName());
                                LoginGame.getInstance().sharedResources.attach(LoginGame.getInstance().overlayStage);
                                Transitions.fadeTransition((BaseStage)getStage(), LoginGame.getInstance().sharedResources, new Runnable() {
                                    @Override
                                    public void run() {
                                        getStage().dispose();
                                    }
                                });
                            } else {
                                Transitions.fadeTransition((BaseStage)getStage(), LoginGame.getInstance().overlayStage, new Runnable() {
                                    @Override
                                    public void run() {
                                        getStage().dispose();
                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void fail(NetResult result) {
                        // On failure the server's description is shown, and the form keeps its
                        // values so the user can try again.
                        Toast2.show(getStage(),result.getDescription());
                    }
                });
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Input is turned back on each time the page joins a stage, which undoes the disable in
        // goBack.
        if(stage != null) {
            setTouchable(Touchable.enabled);
        }
    }

    @Override
    public void dispose() {
        if (backdrop!=null)
        {
            backdrop.dispose();
        }
        // Each font is disposed inside its own try, so one failure does not stop the rest.
        // Clearing the set afterwards means a second dispose call leaves the fonts alone.
        for (NativeFont font:fonts)
        {
            try {
                font.dispose();
            }catch (Exception e){e.printStackTrace();}
        }
        fonts.clear();
    }

}
