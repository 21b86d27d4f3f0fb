// Stand-in for vlayout (com.alibaba.android.vlayout), which no registry serves:
// one RecyclerView adapter made of the sub-adapters in order; positions and view types are
// handed to the sub-adapter that owns them, and their change notices are passed on.
package com.alibaba.android.vlayout;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A section of a DelegateAdapter. */
    public static abstract class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }

    private final VirtualLayoutManager layoutManager;
    private final List<Adapter> adapters = new ArrayList<>();
    private final SparseArray<int[]> types = new SparseArray<>();
    /**
     * Every change notice, ranged or not, becomes a full notifyDataSetChanged here, whereas the
     * library forwards ranges shifted to global positions.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public DelegateAdapter(VirtualLayoutManager layoutManager) {
        this(layoutManager, false);
    }

    /**
     * hasConsistItemType is ignored and the layout manager is only stored, so no sub-adapter's
     * onCreateLayoutHelper is ever called; the library hands those helpers to the
     * VirtualLayoutManager to lay out each section.
     */
    public DelegateAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        this.layoutManager = layoutManager;
    }

    public void addAdapter(Adapter adapter) {
        adapter.registerAdapterDataObserver(observer);
        adapters.add(adapter);
        notifyDataSetChanged();
    }

    public void setAdapters(List<Adapter> list) {
        clear();
        for (Adapter a : list) {
            addAdapter(a);
        }
    }

    public void removeAdapter(Adapter adapter) {
        if (adapters.remove(adapter)) {
            adapter.unregisterAdapterDataObserver(observer);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        for (Adapter a : adapters) {
            a.unregisterAdapterDataObserver(observer);
        }
        adapters.clear();
        notifyDataSetChanged();
    }

    public int getAdaptersCount() {
        return adapters.size();
    }

    /** @return {adapter index, position in it} of a global position */
    private int[] find(int position) {
        int start = 0;
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position < start + count) {
                return new int[]{i, position - start};
            }
            start += count;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (Adapter a : adapters) {
            total += a.getItemCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = find(position);
        int inner = adapters.get(at[0]).getItemViewType(at[1]);
        int type = at[0] * 1000 + inner;
        types.put(type, new int[]{at[0], inner});
        return type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int[] t = types.get(viewType);
        return adapters.get(t[0]).onCreateViewHolder(parent, t[1]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = find(position);
        adapters.get(at[0]).onBindViewHolder(holder, at[1]);
    }
}
