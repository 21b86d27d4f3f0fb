/*
 * Shows a fullscreen dialog with a paged list of messages fetched through MessageManager.
 * Pull-to-refresh and scrolling to the bottom both build the same request map (uid, token, page
 * number, page size of 10) and call fetchMessages. Results arrive later through Observer.update,
 * which is posted to the UI thread and either replaces or extends the adapter's list. The dialog
 * registers as an observer in onCreate and unregisters on dismiss, and any ObservableNotifier
 * notification closes it. Tapping a row marks that message read, both locally and through
 * MessageManager.
 */
package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.ad.MessageManager;
import com.elrotro.mgarden.utils.ad.ObservableNotifier;
import com.elrotro.mgarden.utils.netutils.MCResponse;
import com.elrotro.mgarden.utils.netutils.MCbean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MessageListDialog extends Dialog
        implements SwipeRefreshLayout.OnRefreshListener, LoadMoreScrollListener.OnLoadMoreListener, Observer {
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Attached to the RecyclerView only while the latest successful response reports another page,
     * so reaching the bottom triggers onLoadMore only when there is more to fetch.
     */
    private LoadMoreScrollListener scrollListener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set true by each fetch and cleared only when update receives an MCResponse from
     * MessageManager, whether or not its result is 1, so a second load-more cannot start while one
     * is pending.
     */
    private boolean loading;

    public MessageListDialog(Context context) {
        super(context, R.style.MCDialogStyle);
        // Views are looked up here rather than in onCreate, so refreshLayout already exists when
        // onCreate shows the spinner and starts the first fetch.
        setContentView(R.layout.mt_dialog_mc);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Mirrors the two registrations in onCreate, so a dismissed dialog no longer
                // receives fetch results or close signals.
                MessageManager.getInstance(getContext().getFilesDir().getAbsolutePath(), false).deleteObserver(MessageListDialog.this);
                ObservableNotifier.getInstance().deleteObserver(MessageListDialog.this);
            }
        });
        refreshLayout = findViewById(R.id.SwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.RecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
        scrollListener = new LoadMoreScrollListener();
        scrollListener.setOnLoadMoreListener(this);

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView) {
        if (loading) return;
        loading = true;
        // Pull-to-refresh is disabled until update re-enables it, so a refresh cannot overlap a
        // pending page load.
        refreshLayout.setEnabled(false);
        HashMap<String, String> getParams = new HashMap<>();
        getParams.put("uid", SharedPrefs.readString(getContext(), "SP_UID_KEY"));
        getParams.put("token", SharedPrefs.readString(getContext(), "SP_TOKEN_KEY"));
        // The next page comes from the row count with integer division: 20 rows gives 1 + 20/10 =
        // page 3.
        getParams.put("currentPage", (1 + adapter.getItemCount() / 10) + "");
        getParams.put("pageSize", "10");

        MessageManager.getInstance(getContext().getFilesDir().getAbsolutePath(), false).fetchMessages(getParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the system bars.
        setFullscreen(getWindow());
        // Registers before onRefresh starts the fetch, so the response cannot arrive before the
        // dialog is listening.
        MessageManager.getInstance(getContext().getFilesDir().getAbsolutePath(), false).addObserver(this);
        // The spinner is shown by hand because onRefresh is called directly rather than by a
        // swipe; update turns it off.
        refreshLayout.setRefreshing(true);
        onRefresh();
        ObservableNotifier.getInstance().addObserver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setFullscreen(getWindow());

        // The size is recomputed on each start from the display's current rectangle, so it follows
        // orientation changes.
        WindowManager windowManager = getWindow().getWindowManager();
        Rect rect = new Rect();
        windowManager.getDefaultDisplay().getRectSize(rect);
        float minSide = (float) Math.min(rect.width(), rect.height());
        float w_a = 0.80f;
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();

        // Size the dialog to the background's aspect ratio.
        if (minSide == rect.width()) {
            attributes.width = (int) (minSide * w_a);
            attributes.height = attributes.width * 665 / 1083;
        } else {
            attributes.height = (int) (minSide * 668.0f / 800.0f);
            attributes.width = attributes.height * 1083 / 665;
        }
        getWindow().setAttributes(attributes);
    }

    // Apply results on the UI thread.
    @Override
    public void update(final Observable o, final Object arg) {
        // post queues the work on the view's UI thread, so the views are only touched there
        // whatever thread sent the notification.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is stopped for any notification, including failed results.
                refreshLayout.setRefreshing(false);
                if (o instanceof MessageManager && arg instanceof MCResponse) {
                    // Only a result of 1 changes the list or the scroll listener; any other result
                    // keeps the current rows but still clears loading below.
                    if (1 == ((MCResponse) arg).getResult()) {
                        if (((MCResponse) arg).getInfo().isHasNextPage()) {
                            // Removing the listener before adding it keeps a single copy attached
                            // across successive pages.
                            recyclerView.removeOnScrollListener(scrollListener);
                            recyclerView.addOnScrollListener(scrollListener);
                        } else {
                            // disable LoadMoreWhenScrolledBottom
                            recyclerView.removeOnScrollListener(scrollListener);
                        }
                        // Page 1 comes from a refresh and replaces all rows; later pages are
                        // appended.
                        if (1 == ((MCResponse) arg).getInfo().getPageNum()) {
                            adapter.setMessages(((MCResponse) arg).getInfo().getList());
                        } else {
                            adapter.appendMessages(((MCResponse) arg).getInfo().getList());
                        }
                    }
                    loading = false;
                    refreshLayout.setEnabled(true);
                }
                // Any notification from ObservableNotifier closes the dialog, whatever its
                // argument.
                if (o instanceof ObservableNotifier) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Unlike onLoadMore, this does not check loading, so a swipe can start a refresh even
        // while a page load is pending.
        loading = true;
        final HashMap<String, String> getParams = new HashMap<>();
        getParams.put("uid", SharedPrefs.readString(getContext(), "SP_UID_KEY"));
        getParams.put("token", SharedPrefs.readString(getContext(), "SP_TOKEN_KEY"));
        getParams.put("currentPage", "1");
        getParams.put("pageSize", "10");
        MessageManager.getInstance(getContext().getFilesDir().getAbsolutePath(), false).fetchMessages(getParams);
    }

    // Hides status and navigation bars; sticky immersive mode from API 19 on.
    public void setFullscreen(final Window window) {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN; //hide status bar
        } else {
            flags =
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        // Called from both onCreate and onStart, so the flags are set again each time the dialog
        // starts.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Static, so it holds no reference to the dialog. A status of 1 means read; any other value is
     * shown as unread.
     */
    static class MessageAdapter extends RecyclerView.Adapter {
        private List<MCbean> messages = new ArrayList<>();
        /**
         * Shared by all adapters; the read tint is the lighter of the two.
         */
        private static int colorRead = Color.rgb(183, 217, 255);
        private static int colorUnread = Color.rgb(120, 212, 255);

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MessageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mt_layout_mc_item, parent, false));
        }

        public void bindHolder(MessageViewHolder holder, final int position) {
            final MCbean message = messages.get(position);
            holder.sourceText.setText(message.getSource());
            holder.timeText.setText(message.getCreateTimeS());
            holder.unreadFlag.setVisibility(1 == message.getStatus() ? View.GONE : View.VISIBLE);
            holder.readFlag.setVisibility(1 == message.getStatus() ? View.VISIBLE : View.GONE);
            // SRC_ATOP tints the row's background drawable while keeping its shape, and the filter
            // is set on every bind so recycled rows never keep the previous message's colour.
            holder.container.getBackground().setColorFilter(new PorterDuffColorFilter(1 == message.getStatus() ? colorRead : colorUnread, PorterDuff.Mode.SRC_ATOP));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is updated before notifyItemChanged, so the rebind shows the read
                    // flag and tint. The change is then persisted through MessageManager, which is
                    // reached via the application because the static adapter has no dialog
                    // context.
                    message.setStatus(1);
                    notifyItemChanged(position);
                    MessageManager.getInstance(MGardenApplication.instance.getFilesDir().getAbsolutePath(), false).markMessageRead(message);
                }
            });
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        public void setMessages(List<MCbean> messages1) {
            // A null list empties the rows. Otherwise the given list object itself is adopted, so
            // later appends add to that same list.
            if (messages1 == null) messages.clear();
            else messages = messages1;
            notifyDataSetChanged();
        }

        public void appendMessages(List<MCbean> messages1) {
            // A null page is ignored, so the existing rows stay as they are.
            if (messages1 == null) return;
            messages.addAll(messages1);
            notifyDataSetChanged();
        }

        /**
         * Finds the row's views once at creation, so bindHolder only sets their text, visibility
         * and tint.
         */
        class MessageViewHolder extends RecyclerView.ViewHolder {
            TextView sourceText;
            TextView timeText;
            View container;
            View unreadFlag;
            View readFlag;

            public MessageViewHolder(View itemView) {
                super(itemView);
                sourceText = itemView.findViewById(R.id.messageText);
                timeText = itemView.findViewById(R.id.DateText);

                unreadFlag = itemView.findViewById(R.id.message_flag1);
                readFlag = itemView.findViewById(R.id.message_flag2);
                container = itemView.findViewById(R.id.ConstraintLayout);
            }
        }
    }
}
