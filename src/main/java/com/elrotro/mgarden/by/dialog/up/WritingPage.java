/*
 * Full-screen editor for building a custom writing exercise. It holds a scrollable list of lesson
 * selectors, one per StringTable row, that feed characters into a ChineseGrid, plus a search bar
 * that scrolls the list and a save button that uploads the grid's selection. The constructor only
 * loads the atlas and font; every visible part is built in setStage once the group is on a stage.
 * cellListener moves a bean into the grid when a selector reports it unchecked and out when
 * checked, while cellChecker hands a bean back to its selector. A successful save stores the JSON
 * locally, opens a SaveDialog and reports the record to the CustomListPanel.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.guide.BaseStage;
import com.elrotro.mgarden.utils.guide.TextureImage;
import com.elrotro.mgarden.utils.guide.TintOnTouchImage;
import com.elrotro.mgarden.utils.guide.Toast2;
import com.elrotro.mgarden.utils.guide.UiUtils;
import com.elrotro.mgarden.utils.netutils.CustomResponse;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.utils.ad.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WritingPage extends Group implements SearchBar.SearchListener{
    /**
     * Holds a millisecond string until a save succeeds, then "id#clzId#createTime"; submitAndStart
     * reads the part after the first '#'.
     */
    private String customId;
    private TextureAtlas atlas ;
    private BitmapFont font;
    private ChineseGrid page;
    /**
     * Position i holds the selector built for table row i, because buildCharTable adds them in row
     * order.
     */
    private Array<LessonSelector> cells
            = new Array<LessonSelector>(StringTable.table.length);
    private com.elrotro.mgarden.ui.CharScrollPane charScroll;
    /**
     * Stays 0 until buildCharTable runs; onSearch does nothing while it is 0.
     */
    private int cellHeight = 0;
    private ClickListener saveListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // With no grid or an empty selection, no request is sent.
            if(page != null) {
                final Array<ChineseBean> selected = page.getSelected();
                if(selected != null && selected.size > 0){
                    // This one JSON string is uploaded, stored locally and passed to the started
                    // class.
                    String json = JSONObject.toJSONString(selected.toArray());
                    Map<String,String> map= new HashMap<>();
                    map.put("uid",UserInfo.get().getUid());
                    map.put("token",UserInfo.get().getToken());
                    map.put("data",json);
                    String url;
                    // The endpoint follows NetAction.urlPrefix: the test host when the prefix
                    // names it, otherwise the other host.
                    if(NetAction.urlPrefix.contains("test.service.example")){
                        url = "http://test.service.example:7777/das/updateHandWriteCustom";
                    } else {
                        url = "https://cloud.service.example:7776/das/updateHandWriteCustom";
                    }
                    NetAction.doPost(url , map,
                            new NetAction.Callback(UiUtils.createLoadingOverlay(event.getListenerActor())) {

                        @Override
                        public void success(NetResult result) {
                            onResponse((CustomResponse) result);
                        }

                        public void onResponse(CustomResponse cr) {
                            // For example, id 7, clzId "abc" and createTime "123" give
                            // "7#abc#123".
                            customId = cr.getInfo().getId() + "#" + cr.getInfo().getClzId() + "#" + cr.getInfo().getCreateTime();
                            // Stored under customId in the user's own preferences; flush writes it
                            // at once.
                            PreferenceStore.getCustomExercisesPreferences(UserInfo.get().getUid()).putString(customId, json).flush();
                            // Must come after customId is assigned, because the dialog's action
                            // splits customId.
                            submitAndStart(json);
                            if(saveCallback != null){
                                // The selection is copied into a List for the callback. createTime
                                // and id are parsed as numbers, so non-numeric values throw
                                // NumberFormatException here, after the local save.
                                final List<ChineseBean> chineseBeans= new ArrayList<>(selected.size);
                                for(ChineseBean bean: selected){
                                    chineseBeans.add(bean);
                                }
                                saveCallback.addRecord(Long.parseLong(cr.getInfo().getCreateTime()),chineseBeans,Integer.parseInt(cr.getInfo().getId()),cr.getInfo().getClzId());
                            }
                        }

                        @Override
                        public void fail(NetResult netResult) {
                            // A null result shows no message.
                            if(netResult!=null){
                                Toast2.show(getStage(), netResult.getDescription());
                            }
                        }
                    });
                }
            }
        }
    };

    private CustomListPanel saveCallback;
    public void setSaveCallback(CustomListPanel callback){
        saveCallback = callback;
    }

    public void resetCustomId(){
        // A reset id contains no '#', so submitAndStart needs a successful save to have replaced
        // it first.
        customId = System.currentTimeMillis() + "";
    }

    public WritingPage(){
        super();
        setName("CustomGroup");
        atlas = (TextureAtlas) AssetLoader.get().load("classes/pz/imgs/pz.atlas");
        font = (BitmapFont) AssetLoader.get().load("classes/pz/imgs/w.fnt");
        resetCustomId();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // Everything is built only when the group is added, not on removal, and sized to the
        // stage.
        if(stage != null){
            setName("CustomGroup");
            setSize(stage.getWidth(), stage.getHeight());
            TextureImage widthLimitBg = new TextureImage("classes/pz/imgs/bg2.png");
            addActor(widthLimitBg);

            TextureImage whiteBg = new TextureImage("classes/pz/imgs/bg3.png");
            whiteBg.setPosition((getWidth() - whiteBg.getWidth()) / 2f, (getHeight() - whiteBg.getHeight()) / 2f);
            addActor(whiteBg);

            // Must run before the search bar is placed, since the bar is positioned from
            // charScroll.
            buildCharTable();
            page = new ChineseGrid(font);
            page.setPosition(585, 490, Align.center);
            addActor(page);
            // The filter is attached only once the grid exists; cellListener checks page for calls
            // that come before.
            page.setSelectionFilter(cellChecker);

            TintOnTouchImage save = new TintOnTouchImage("classes/pz/imgs/baocun.png");
            save.addListener(saveListener);
            addActor(save);
            save.setAlign(Align.center);
            save.setPosition(564 - save.getWidth() / 2f, 240);

            TextureImage editTitle = new TextureImage(atlas, "edit_title");
            addActor(editTitle);
            editTitle.setPosition((getWidth() - editTitle.getWidth()) / 2f + 65, 625);

            SearchBar searchBar = new SearchBar(atlas);
            addActor(searchBar);
            // Centred over the list's width, 30 units above its top.
            searchBar.setPosition(charScroll.getX() + (charScroll.getWidth()  - searchBar.getWidth()) / 2f, charScroll.getY() + charScroll.getHeight() + 30);
            searchBar.setListener(this);

            //back button
            TextureImage back = new TintOnTouchImage("classes/wm/imgs/an_niu_fan_hui.png");
            back.setName("backButton");
            back.setPosition(190, getHeight() - back.getHeight() - 100);
            addActor(back);

            back.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // getHeight here is the page's own, so the page slides up out of view over 0.3
                    // s and then removes itself.
                    WritingPage.this.addAction(Actions.sequence(
                            Actions.moveTo(0, getHeight(), 0.3f, Interpolation.circleOut),
                            Actions.removeActor()
                    ));
                }
            });
        }
    }

    public void submitAndStart(final String json){
        SaveDialog dialog = new SaveDialog((BaseStage)getStage(), new Runnable() {
            @Override
            public void run() {
                // Acts only when the stage is a PuzzleScreen and showDownloadPrompt returns true;
                // otherwise the dialog's action does nothing.
                if(getStage() != null && getStage() instanceof PuzzleScreen) {
                    if (((PuzzleScreen) getStage()).showDownloadPrompt()) {
                        // Touch stays disabled from here until the page removes itself.
                        setTouchable(Touchable.disabled);
                        // With customId "7#abc#123" the class id is "l00pz999#abc".
                        Platform.get().getAppManager().startClass("l00pz999#"  + customId.split("#")[1], json);
                        // After 0.3 s the page runs the same slide-out and removal as the back
                        // button.
                        addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                addAction(Actions.sequence(
                                        Actions.moveTo(0, getHeight(), 0.3f, Interpolation.circleOut),
                                        Actions.removeActor()
                                ));
                            }
                        })));
                    }
                }
            }
        }, null);
        getStage().addActor(dialog);
    }

    private ChineseGrid.SelectionFilter cellChecker = new ChineseGrid.SelectionFilter() {
        @Override
        public boolean test(ChineseBean bean) {
            // bean.getIndexes() is used as a position in cells, and the result is whatever that
            // selector's uncheckBean reports.
            return cells.get(bean.getIndexes()).uncheckBean(bean);
        }
    };


    private LessonSelector.SelectionCallback cellListener
            = new LessonSelector.SelectionCallback() {
        @Override
        public boolean onUncheck(ChineseBean bean) {
            // Returns the grid's result, or false before the grid exists, so the selector can tell
            // whether the move took place.
            if(page != null){
                return page.addBean(bean);
            }
            return false;
        }

        @Override
        public boolean onCheck(ChineseBean bean) {
            if(page != null){
                return page.removeBean(bean);
            }
            return false;
        }
    };

    /**
     * Creates one selector per StringTable row, each on its own table row, all sharing
     * cellListener.
     */
    private void buildCharTable (){
        Table table = new Table();

        for(int i = 0; i < StringTable.table.length; i++){
            LessonSelector lesson = new LessonSelector(i);
            table.add(lesson);
            String classId;

            // Names are zero-padded to three digits: row 0 gives "l00pz001", row 41 "l00pz042",
            // row 122 "l00pz123".
            if(i + 1 < 10) {
                classId = "l00pz00";
            }else if(i + 1 < 100){
                classId = "l00pz0";
            } else {
                classId = "l00pz";
            }

            lesson.setName(classId + (i + 1));
            cells.add(lesson);
            // Only the first selector's height is kept; onSearch scrolls to that height times the
            // row index.
            if(cellHeight == 0){
                cellHeight = (int) lesson.getHeight();
            }
            table.row();
            lesson.setCallback(cellListener);
        }

        charScroll = new com.elrotro.mgarden.ui.CharScrollPane(table);

        // Width comes from the first selector; height is fixed at 290.
        charScroll.setSize(table.getChildren().get(0).getWidth(), 290);
        charScroll.setPosition(819, 250);
        addActor(charScroll);
    }

    @Override
    public void onSearch(String str) {
        if(charScroll != null && cellHeight != 0 && str != null && str.length() > 0){
            // Only the last typed character is searched, so "天地" searches "地".
            char c = str.charAt(str.length() - 1);
            for(int i = 0; i < StringTable.table.length; i ++){
                for(int j = 0; j < StringTable.table[i].length(); j++){
                    if(c == StringTable.table[i].charAt(j)){
                        // The first row containing it wins; row 3 with cellHeight 60 scrolls to
                        // 180.
                        charScroll.scrollTo(cellHeight * i);
                        return;
                    }
                }
            }
            // Reached only when no row contains the character.
            Toast2.show(getStage(), "未找到汉字：" +  c);
        }
    }
}
