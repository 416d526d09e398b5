/*
 * Lists one contact's phone numbers as checkable rows with a relation badge; CallContactsAdapter
 * nests it inside each contact row. The mobile field holds the chosen number, and each bind checks
 * the rows whose number equals it. A tap toggles that row, updates mobile, checkedPosition and
 * isChecked, and rebinds every row when the tapped row differs from the last one checked. It then
 * forwards the click so the parent can read isChecked().
 */
package com.alverio.torvodex.view.adapter.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;

import java.util.ArrayList;
import java.util.List;

public class CallContactsPhoneAdapter extends BaseAdapter<CallContactsPhoneAdapter.ViewHolder> {

    private ImageLoader imageLoader;

    private Context mContext;
    private String mobile;
    private List<PhoneContactRelation> phoneContactRelations = new ArrayList<>();

    /**
     * Result of the most recent tap; false until a row is tapped, even if a row binds as checked
     * from the initial mobile.
     */
    private boolean isChecked = false;
    
    /**
     * Index of the row last checked by a tap, or -1; the initial mobile never sets it.
     */
    private int checkedPosition = -1;

    public CallContactsPhoneAdapter(Context context, String mobile, List<PhoneContactRelation> phones) {
        this.mContext = context;
        this.mobile = mobile;
        this.phoneContactRelations.clear();
        // The numbers are copied into this adapter's own list; phones must not be null, because
        // ArrayList.addAll(null) throws NullPointerException.
        this.phoneContactRelations.addAll(phones);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_selected_phone, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int positionHead) {
        final PhoneContactRelation phoneContactRelation = phoneContactRelations.get(positionHead);
        FriendBean friendBean = null;
        if(phoneContactRelation != null && phoneContactRelation.getProfileID() != null) {
            friendBean = new FriendBean();
            friendBean.setProfileId(Long.parseLong(phoneContactRelation.getProfileID()));
        }
        // Same badge rule as the contact row: relation 0 or a known friend profile gets the friend
        // badge, 1 gets the logo, anything else hides it.
        int phoneRelation =  phoneContactRelation.getRelation();
        if (phoneRelation == 0 || (friendBean != null && ContactListFragment.friendBeans.contains(friendBean))) {
            holder.relation.setImageResource(R.drawable.phone_contact_friend);
            holder. relation.setVisibility(View.VISIBLE);
        } else {
            if (phoneRelation == 1) {
                holder. relation.setVisibility(View.VISIBLE);
                holder.relation.setImageResource(R.drawable.phone_contact_logo);
            }else {
                holder.relation.setVisibility(View.GONE);
            }
        }
        final String phoneText = phoneContactRelation.getMobile();
        holder.phone.setText(phoneText);
        // A match is checked. Rows whose number differs are set unchecked here.
        holder.selected.setChecked(phoneText.equals(mobile));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the row 0 number is the initial mobile and row 1 is tapped. Row 1
                // becomes checked, mobile becomes its number and checkedPosition becomes 1.
                // Because -1 != 1, every row rebinds, so row 0 unchecks. Tapping row 1 again
                // unchecks it and clears mobile; no full rebind happens, since 1 == 1.
                int tempPosition = holder.getAdapterPosition();
                if (tempPosition == -1) {
                    return;
                }
                holder.selected.setChecked(!holder.selected.isChecked());
                isChecked = holder.selected.isChecked();
                int previousPosition = checkedPosition;
                if (isChecked){
                    mobile = phoneText;
                    checkedPosition = tempPosition;
                }else {
                    mobile = null;
                    checkedPosition = -1;
                }
                // A full rebind is what unchecks the previously matching row, because each bind
                // re-derives checked state from mobile.
                if (previousPosition != tempPosition)
                    notifyDataSetChanged();
                onItemClick(view, tempPosition);
            }
        });
    }

    public boolean isChecked(){
        return this.isChecked;
    }

    @Override
    public int getItemCount() {
        return this.phoneContactRelations.size();
    }

    /**
     * A null or empty list is ignored and keeps the current numbers.
     */
    public void setData(List<PhoneContactRelation> data) {
        if (data != null && data.size() > 0) {
            this.phoneContactRelations.clear();
            this.phoneContactRelations.addAll(data);
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView phone;
        public CheckBox selected;
        /**
         * Holds the same root view that is passed to the inherited itemView field.
         */
        public View itemView;
        public ImageView relation;

        public ViewHolder(View itemView) {
            super(itemView);
            phone = (TextView) itemView.findViewById(R.id.tv_phone);
            this.relation = (ImageView) itemView.findViewById(R.id.iv_relation);
            selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            this.itemView = itemView;
        }
    }
}
