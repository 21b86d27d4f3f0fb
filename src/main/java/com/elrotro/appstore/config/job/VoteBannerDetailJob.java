/*
 * Sends one user's vote on a banner detail entry to the server as a persisted, network-bound job.
 * When the job is added, it updates the in-memory track at once so the vote shows immediately.
 * When the job runs, it posts the vote and, on success, writes it to the local store. Failed runs
 * retry with exponential backoff, up to three runs in total.
 */
package com.elrotro.appstore.config.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.elrotro.media.Track;
import com.elrotro.media.utils.StoryContentProviderMapper;

import retrofit2.Response;

public class VoteBannerDetailJob extends Job {

    private int voteId;
    private String bannerId;
    private String userId;

    public VoteBannerDetailJob(int voteId, String bannerId, String userId) {
        super(new Params(JobManagerHolder.version)
                .requireNetwork()
                .groupBy(userId)
                .singleInstanceBy("SyncThumbsUpJob#" + userId + "#" + voteId + "#" + bannerId)
                .persist());
        this.voteId = voteId;
        this.bannerId = bannerId;
        this.userId  = userId;
    }

    @Override
    public void onAdded() {
        // This is an optimistic local update. Any exception here is swallowed, so adding the job
        // is never affected.
        try {
            Track track = StoryContentProviderMapper.getInstance(AppContext.context).mTrackMap.get(bannerId);
            if (null != track) {
                track.setVoted(true);
                track.setPointPraise(track.getPointPraise() + 1);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onRun() throws Throwable {
        String currentUserId = SharedPrefs.getString(getApplicationContext(), "SP_KEY_USER_ID", "");
        // If another user is signed in now, nothing is sent. The optimistic change made in onAdded
        // stays on the track.
        if (currentUserId.equalsIgnoreCase(userId)) {
            Response response = ApiClient.apiService.voteBannerDetail(voteId, bannerId).execute();
            // Only a result of 1 reaches the local sync. Anything else throws, so the sync waits
            // for a later successful run.
            if (((BaseResponseBean) response.body()).getResult() != 1) {
                throw new Exception(response.code() + ":" + response.message());
            }
            // 同步DB数据
            StoryContentProviderMapper.getInstance(AppContext.context).syncThumsUp(voteId, bannerId);
        }
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 10 * 1000L);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}
