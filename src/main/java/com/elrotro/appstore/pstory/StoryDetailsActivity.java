/*
 * Reads one story from the launching intent, fills the header views and a chapter list from it,
 * and routes chapter clicks. Free or bought chapters go to the player with the chapter index;
 * others go to the buy page. onResume rechecks the shared preferences and marks every chapter
 * bought once the story's worksId has a stored value there.
 */
package com.elrotro.appstore.pstory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.pstory.adpter.StoryDetailsAdapter;
import com.elrotro.appstore.pstory.bean.StoryChapterBean;
import com.elrotro.appstore.pstory.bean.StoryListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of a story (started from the story list with the story in bundle "1" / "story_info"):
 * cover, name, description and its chapters. A free or bought chapter opens the player at that
 * chapter, another one opens the buy page.
 */
public class StoryDetailsActivity extends AppCompatActivity implements
        StoryDetailsAdapter.OnChapterClickListener, StoryDetailsAdapter.OnUnfreeChapterClickListener {

    private StoryListBean storyInfo;
    private StoryDetailsAdapter adapter;
    /**
     * The adapter is given this same list, so onResume can change the chapters in place and then
     * only needs to notify the adapter.
     */
    private final List<StoryChapterBean> chapters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before inflation, because the layout contains a
        // SimpleDraweeView.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getApplicationContext());
        }
        setContentView(R.layout.pstory_activity_story_details);

        Bundle bundle = getIntent().getBundleExtra("1");
        if (bundle != null) {
            // Without the class loader, the bundle cannot rebuild the StoryListBean parcelable it
            // carries.
            bundle.setClassLoader(StoryListBean.class.getClassLoader());
            storyInfo = bundle.getParcelable("story_info");
        }
        // Falls back to a plain extra when the bundle is missing or holds no story.
        if (storyInfo == null) {
            storyInfo = getIntent().getParcelableExtra("story_info");
        }

        ImageButton back = findViewById(R.id.btn_story_details_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SimpleDraweeView cover = findViewById(R.id.img_story_details_cover);
        TextView name = findViewById(R.id.txt_story_details_name);
        TextView describe = findViewById(R.id.txt_story_details_describe);
        RecyclerView chapterList = findViewById(R.id.rcv_story_details_chapters);

        // With no story, the views stay blank and the chapter list stays empty, but the adapter is
        // still attached.
        if (storyInfo != null) {
            cover.setImageURI(storyInfo.getIcon());
            name.setText(storyInfo.getName());
            describe.setText(storyInfo.getDescription());
            if (storyInfo.getAudioList() != null) {
                chapters.addAll(storyInfo.getAudioList());
            }
        }
        adapter = new StoryDetailsAdapter(chapters, this);
        adapter.setChapterListener(this);
        adapter.setUnfreeClickListener(this);
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        chapterList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a story bought meanwhile (BuyActivity keeps its worksId in the prefs) opens all chapters
        if (storyInfo != null && storyInfo.getWorksId() != null
                && !"".equals(getSharedPreferences("elrotro_sp", MODE_PRIVATE).getString(storyInfo.getWorksId(), ""))) {
            // Every chapter gets buyed = 1, free ones included. Any non-empty stored value counts
            // as bought.
            for (StoryChapterBean chapter : chapters) {
                chapter.setBuyed(1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChapterClick(int chapterPosition, StoryChapterBean chapter) {
        // The whole story is passed along, and play_index tells the player which chapter to start
        // from.
        Intent intent = new Intent(this, StoryPlayActivity.class);
        intent.putExtra("story_info", storyInfo);
        intent.putExtra("play_index", chapterPosition);
        startActivity(intent);
    }

    @Override
    public void onUnfreeChapterClick(int position, StoryChapterBean chapter) {
        // The story itself is passed as the goods to buy; the clicked chapter is not sent.
        Intent intent = new Intent(this, BuyActivity.class);
        intent.putExtra("goods", storyInfo);
        startActivity(intent);
    }
}
