/*
 * Shows a checkable list of phone contacts where each row has an alphabetical section header, an
 * avatar, a relation badge, a checkbox and a nested list of that contact's numbers. setData fills
 * selectMembers, and onBindViewHolder works out each header by comparing the row's first sort-key
 * letter with the previous row's. Tapping a contact with exactly one relation toggles it directly;
 * tapping any other contact expands or collapses its nested number list, tracked by openPosition
 * so at most one row is open. Picking a number in the nested CallContactsPhoneAdapter writes that
 * number into the PhoneContact, copies the checked state into the SelectMember and the row
 * checkbox, and forwards the click through the inherited listener.
 */
package com.alverio.torvodex.view.adapter.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.listener.OnItemClickListener;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.view.NoSnapItemAnimator;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectMember;

import java.util.ArrayList;
import java.util.List;

public class CallContactsAdapter extends BaseAdapter<CallContactsAdapter.ViewHolder>{

    private Context mContext;

    private ImageLoader imageLoader;

    private List<SelectMember> selectMembers = new ArrayList<>();

    /**
     * Adapter index of the single row whose nested number list is shown, or -1 when none is open;
     * it is reset to -1 whenever a number is picked.
     */
    private int openPosition = -1;

    public CallContactsAdapter(Context context){
        this.mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public CallContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_call_contacts, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CallContactsAdapter.ViewHolder holder, final int position) {
        // At position 0 the "previous" member is the row itself, so prevLetter equals letter there
        // and only the position == 0 clause below lets the first row show a header.
        final SelectMember selectMember = selectMembers.get(position);
        final PhoneContact phoneContact = selectMember.getPhoneContact();
        String nameSortKey1 = phoneContact.getNameSortKey1();
        phoneContact.getName();
        String letter = "";
        String prevLetter = "";
        if (!CommonUtils.isBlank(nameSortKey1)) {
            // If the previous contact's sort key is null or empty, the substring call throws and
            // the catch clears the header; letter is already set and prevLetter stays "", so the
            // check below can still show the header again.
            try{
                letter = phoneContact.getNameSortKey1().substring(0, 1).toUpperCase();
                SelectMember preSelectMember = selectMembers.get(position > 0 ? position - 1 : position);
                String preNameSortKey1 = preSelectMember.getPhoneContact().getNameSortKey1();
                prevLetter = preNameSortKey1.substring(0, 1).toUpperCase();
            }catch (Exception e){
                holder.divider.setVisibility(View.GONE);
                holder.letter.setText("");
                e.printStackTrace();
            }
        } else {
            letter = "#";
            holder.name.setText("");
        }


        // Example: sort keys "anna", "bob", "ben" give headers A, B, then none, because row 2's
        // "B" equals row 1's "B".
        if ((!"#".equals(letter) && !letter.equals(prevLetter)) || position == 0) {
            if(nameSortKey1 != null && nameSortKey1.length() > 0) {
                String l = nameSortKey1.substring(0, 1);
                // Only a Latin letter or a common CJK ideograph gets its own header. Any other
                // first character shows "#" on the first row, and hides the header on other
                // rows.
                if (l.matches("[a-z]") || l.matches("[A-Z]") || l.matches("[\\u4e00-\\u9fa5]")) {
                    //letter
                    holder.letter.setText(letter);
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    if(position == 0) {
                        holder.letter.setText("#");
                        holder.divider.setVisibility(View.VISIBLE);
                    } else {
                        holder.divider.setVisibility(View.GONE);
                        holder.letter.setText("");
                    }
                }

            }

        } else {
            holder.divider.setVisibility(View.GONE);
            holder.letter.setText("");
        }
        holder.name.setText(phoneContact.getName());
        String url = phoneContact.getAvator();
        imageLoader.displayImage(CommonUtils.isBlank(url) ? "" : phoneContact.getAvator(), holder.avatar, CommonUtils.getGroupIconOptions(-1));

        // Only the first relation decides the badge on the contact row; the full list goes to the
        // nested adapter below.
        final List<PhoneContactRelation> phoneContactRelations =  phoneContact.getPhoneContactRelations();
        PhoneContactRelation phoneContactRelation = null;
        if (phoneContactRelations != null && phoneContactRelations.size() > 0){
            phoneContactRelation = phoneContactRelations.get(0);
        }
        // set rel
        if (phoneContactRelation != null){
            FriendBean friendBean = null;
            // The profile ID must parse as a decimal long, or Long.parseLong throws
            // NumberFormatException out of this bind.
            if(phoneContactRelation.getProfileID() != null) {
                friendBean = new FriendBean();
                friendBean.setProfileId(Long.parseLong(phoneContactRelation.getProfileID()));
            }
            // Relation 0, or a profile found in ContactListFragment.friendBeans, shows the friend
            // badge; relation 1 shows the logo badge; any other value hides it. The probe bean
            // carries only a profile ID, so the match relies on FriendBean's equals.
            if (phoneContactRelation.getRelation() == 0 || (friendBean != null && ContactListFragment.friendBeans.contains(friendBean))) {
                holder. relation.setVisibility(View.VISIBLE);
                holder. relation.setImageResource(R.drawable.phone_contact_friend);
            }else {
                if (phoneContactRelation.getRelation() == 1) {
                    holder. relation.setVisibility(View.VISIBLE);
                    holder.relation.setImageResource(R.drawable.phone_contact_logo);
                } else {
                    holder.relation.setVisibility(View.GONE);
                    String avatarUrl = phoneContact.getAvator();
                    imageLoader.displayImage(CommonUtils.isBlank(avatarUrl) ? "" : phoneContact.getAvator(), holder.avatar, CommonUtils.getGroupIconOptions(-1));
                }
            }
        } else {
            holder.relation.setVisibility(View.GONE);
        }

        // A new layout manager and nested adapter are built on every bind, so the nested list
        // always reflects the current phoneContactRelations and mobile.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setStackFromEnd(true);
        holder.phones.setLayoutManager(layoutManager);
        holder.phones.setHasFixedSize(true);
        holder.phones.setItemAnimator(new NoSnapItemAnimator());

        String mobile = phoneContact.getMobile();
        // The contact's current mobile is passed in so the nested row with that number binds as
        // checked.
        final CallContactsPhoneAdapter phoneAdapter = new CallContactsPhoneAdapter(mContext, mobile, phoneContactRelations);
        phoneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Picking a number closes the open row: openPosition goes to -1 and
                // notifyItemChanged below rebinds this row collapsed. An adapter position of -1
                // means the row is no longer bound, so the pick is ignored.
                openPosition = -1;
                int adaPositionHead = holder.getAdapterPosition();
                if (adaPositionHead == -1) {
                    return;
                }
                // When checked, the picked number becomes the contact's mobile; when unchecked,
                // the mobile is cleared, so only a checked member carries a number.
                if (phoneAdapter.isChecked()){
                    phoneContact.setMobile(phoneContactRelations.get(position).getMobile());
                }else {
                    phoneContact.setMobile(null);
                }
                holder.selected.setChecked(phoneAdapter.isChecked());
                selectMember.setChecked(phoneAdapter.isChecked());
                CallContactsAdapter.this.onItemClick(view, adaPositionHead);
                notifyItemChanged(adaPositionHead);
            }
        });
        holder.phones.setAdapter(phoneAdapter);

        // Only the row matching openPosition shows its nested list; every other bind hides it so
        // recycled views don't keep an old expansion.
        if (position == openPosition)
            holder.phones.setVisibility(View.VISIBLE);
        else
            holder.phones.setVisibility(View.GONE);

        holder.selected.setChecked(selectMember.isChecked());


        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A contact with exactly one number needs no nested list: a tap selects that
                // number and toggles the checkbox in place.
                if (phoneContactRelations != null && phoneContactRelations.size() == 1){
                    int adaPosition = holder.getAdapterPosition();
                    if (adaPosition == -1) {
                        return;
                    }
                    phoneContact.setMobile(phoneContactRelations.get(0).getMobile());
                    holder.selected.setChecked(!holder.selected.isChecked());
                    selectMember.setChecked(holder.selected.isChecked());
                    onItemClick(view, adaPosition);
                }else {
                    // Expand/collapse: with nothing open, the tapped row opens; tapping the open
                    // row closes it; otherwise both rows rebind. Example: openPosition 2, tap row
                    // 5, so openPosition becomes 5 and rows 5 and 2 rebind, expanding 5 and
                    // collapsing 2.
                    if (openPosition == -1) {
                        openPosition = position;
                        notifyItemChanged(openPosition);
                    }else if (openPosition == position){
                        openPosition = -1;
                        notifyItemChanged(position);
                    } else {
                        int tmpPosition = openPosition;
                        openPosition = position;
                        notifyItemChanged(openPosition);
                        notifyItemChanged(tmpPosition);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.selectMembers.size();
    }

    /**
     * A null or empty list is ignored, so the previous rows stay shown; setData cannot clear the
     * list.
     */
    public void setData(List<SelectMember> data) {
        if (data != null && data.size() > 0) {
            this.selectMembers.clear();
            this.selectMembers.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first contact whose upper-cased sort-key first letter equals
     * selection, skipping null or empty keys, or -1 when none matches. Example: keys "anna", "bob"
     * with selection "B" give 1. Selection must already be upper case to match.
     */
    public int getPositionForSection(String selection){
        for (int index =0; index < getItemCount(); index++){
            SelectMember selectMember = selectMembers.get(index);
            String sortKey = selectMember.getPhoneContact().getNameSortKey1();
            if (sortKey == null || sortKey.isEmpty()) {
                continue;
            }
            String sectionLetter = sortKey.toUpperCase().substring(0, 1);
            if (sectionLetter.equals(selection)){
                return index;
            }
        }
        return -1;
    }

    /**
     * The position must be within 0 to getItemCount() - 1, or List.get throws
     * IndexOutOfBoundsException.
     */
    public SelectMember getItem(int position){
        return this.selectMembers.get(position);
    }


    /**
     * Looks up the row's views once; every ID must exist in item_video_call_contacts, or the
     * matching field is null and binding fails.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout divider;
        public TextView letter;
        public ImageView avatar;
        public TextView name;
        public CheckBox selected;
        public RecyclerView phones;
        public ImageView relation;
        public RelativeLayout item;

        public ViewHolder(View itemView) {
            super(itemView);

            divider = (LinearLayout) itemView.findViewById(R.id.ll_divider);
            letter = (TextView) itemView.findViewById(R.id.tv_letter);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            relation = (ImageView) itemView.findViewById(R.id.iv_relation);
            phones = (RecyclerView) itemView.findViewById(R.id.rv_phones);
            item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }
}
