package adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.BaseContact;

import java.util.List;

/**
 * The contacts chosen so far, as a horizontal strip of avatars; tapping one unchooses it.
 */
public class SelectedContactAdapter extends RecyclerView.Adapter<SelectedContactAdapter.Holder> {

    public interface SelectedContactListener {
        void onContactClicked(BaseContact contact);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final WebImageView avatar;

        Holder(WebImageView avatar) {
            super(avatar);
            this.avatar = avatar;
        }
    }

    private final List<BaseContact> selected;
    private SelectedContactListener listener;
    private boolean troopFunctionClosed;

    public SelectedContactAdapter(List selected) {
        this.selected = selected;
    }

    public void setSelectedContactListener(SelectedContactListener listener) {
        this.listener = listener;
    }

    /** With troops closed, nothing in the strip changes that (kept for the caller). */
    public void setTroopFunctionClosed(boolean closed) {
        troopFunctionClosed = closed;
    }

    public void addContact(BaseContact contact) {
        if (!selected.contains(contact)) {
            selected.add(contact);
            notifyItemInserted(selected.size() - 1);
        }
    }

    public void removeContact(BaseContact contact) {
        int i = selected.indexOf(contact);
        if (i >= 0) {
            selected.remove(i);
            notifyItemRemoved(i);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        WebImageView avatar = new WebImageView(parent.getContext());
        int size = (int) (parent.getResources().getDisplayMetrics().density * 50);
        avatar.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(avatar);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BaseContact contact = selected.get(position);
        holder.avatar.setImageUrl(contact.gainAvatar());
        holder.avatar.setContentDescription(contact.gainName());
        holder.avatar.setOnClickListener(v -> {
            contact.allotTempFlag(0);
            removeContact(contact);
            if (listener != null) {
                listener.onContactClicked(contact);
            }
        });
    }

    @Override
    public int getItemCount() {
        return selected.size();
    }
}
