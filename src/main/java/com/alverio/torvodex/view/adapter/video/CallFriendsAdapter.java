/*
 * Shows a checkable list of friends with alphabetical section headers, HTML-formatted names,
 * avatars and a presence badge. The badge is read from MainApplication.personStateMachines, keyed
 * by the friend's jid. Friends who are offline or have no state machine get a dimmed avatar. A row
 * tap toggles the SelectMember's checked flag, rebinds the row and forwards the click through the
 * inherited listener. getPositionForSection maps an index letter to the first row in that section.
 */
package com.alverio.torvodex.view.adapter.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.PersonStateMachine;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectMember;

import java.util.ArrayList;
import java.util.List;

public class CallFriendsAdapter extends BaseAdapter<CallFriendsAdapter.ViewHolder> {

    private Context mContext;

    private ImageLoader imageLoader;

    /**
     * Backing rows for the list; setData replaces its contents in place, and getItem and
     * getPositionForSection read from it.
     */
    private List<SelectMember> selectMembers = new ArrayList<>();

    public CallFriendsAdapter(Context context) {
        this.mContext = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_call_friends, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CallFriendsAdapter.ViewHolder holder, int position) {
        final SelectMember selectMember = selectMembers.get(position);
        final FriendBean friendBean = selectMember.getFriendBean();
        // With a null friend bean, no header, name, avatar or status is set, so a recycled view
        // keeps whatever it showed before; only the click listener is attached.
        if (friendBean != null) {

            String nameSortKey1 = friendBean.getNameSortKey1();

            String letter = "";
            String prevLetter = "";
            if (!CommonUtils.isBlank(nameSortKey1)) {
                // As in the contact list, position 0 compares with itself. A blank previous key
                // leaves prevLetter "", so the current row gets a header. A null previous friend
                // bean throws NullPointerException, which the catch handles.
                try{
                    letter = friendBean.getNameSortKey1().substring(0, 1).toUpperCase();
                    SelectMember preSelectMember = selectMembers.get(position > 0 ? position - 1 : position);
                    String preNameSortKey1 = preSelectMember.getFriendBean().getNameSortKey1();
                    if (!CommonUtils.isBlank(preNameSortKey1)){
                        prevLetter = preNameSortKey1.substring(0, 1).toUpperCase();
                    }
                }catch (Exception e){
                    holder.divider.setVisibility(View.GONE);
                    holder.letter.setText("");
                    e.printStackTrace();
                    e.printStackTrace();
                }

            } else {
                letter = "#";
                holder.name.setText("");
            }

            // Html.fromHtml renders any markup in the name as styled text; a null name becomes
            // empty text.
            CharSequence name = friendBean.getName() == null ? "" : Html.fromHtml(friendBean.getName());

            holder.name.setText(name);

            // Example: keys "amy", "alan", "bea" show A on row 0, nothing on row 1, and B on row
            // 2. A "#" letter from a blank key shows a header only at position 0.
            if ((!"#".equals(letter) && !letter.equals(prevLetter)) || position == 0) {

                if(nameSortKey1 != null && nameSortKey1.length() > 0) {
                    String l = nameSortKey1.substring(0, 1);
                    // Only a Latin letter or a CJK ideograph in U+4E00–U+9FA5 gets its own header;
                    // any other first character shows "#" on the first row and hides the header on
                    // other rows.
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

            // A blank head-icon URL is replaced with "" before loading, and the display options
            // are chosen from the friend's sex value.
            imageLoader.displayImage(CommonUtils.isBlank(friendBean.getHeadIconUrl()) ? "" : friendBean.getHeadIconUrl(), holder.avatar, CommonUtils.getGroupIconOptions(friendBean.getSex()));

            //select
            holder.selected.setChecked(selectMember.isChecked());
            PersonStateMachine.PersonStatus status;
            PersonStateMachine psm = MainApplication.personStateMachines.get(friendBean.getJid());
            // The badge is hidden first, so a recycled row never keeps another friend's badge
            // unless a branch below sets it.
            holder.status.setVisibility(View.INVISIBLE);
            if (psm != null) {
                status = psm.getPersonState();
                //先判断人员的状态
                if ((!friendBean.getJid().equals("sec.y")) && PersonStateMachine.PersonStateType.USER_OFFILNE.equals(status.getPersonState())) {
                    //for offline contact.
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.avatar.setAlpha(0.4f);
                } else {
                    // For an online friend the avatar returns to full alpha and the badge depends
                    // on terminal type. MAC shows online, away or busy. PC shows only away or
                    // busy, so an online PC has no badge. Android and iOS always show their own
                    // icon, whatever the terminal state.
                    holder.avatar.clearColorFilter();
                    holder.avatar.setAlpha(1f);
                    //online contact.
                    if (PersonStateMachine.TerminalType.MAC.equals(status.getTerminalType())) {
                        //mac
                        PersonStateMachine.TerminalStateType mType = status.getTerminalState();
                        if (PersonStateMachine.TerminalStateType.ONLINE.equals(mType)) {
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setBackgroundResource(R.drawable.state_mac);
                        } else if (PersonStateMachine.TerminalStateType.AWAY.equals(mType)) {//离开
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setBackgroundResource(R.drawable.state_away);
                        } else if (PersonStateMachine.TerminalStateType.BUSY.equals(mType)) {//忙碌
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setBackgroundResource(R.drawable.state_busy);
                        }
                    } else if (PersonStateMachine.TerminalType.PC.equals(status.getTerminalType())) {
                        //PC
                        PersonStateMachine.TerminalStateType pcType = status.getTerminalState();
                        if (PersonStateMachine.TerminalStateType.AWAY.equals(pcType)) {//离开
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setBackgroundResource(R.drawable.state_away);
                        } else if (PersonStateMachine.TerminalStateType.BUSY.equals(pcType)) {//忙碌
                            holder.status.setVisibility(View.VISIBLE);
                            holder.status.setBackgroundResource(R.drawable.state_busy);
                        }
                    } else if (PersonStateMachine.TerminalType.ADNROID.equals(status.getTerminalType())) {
                        //android
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setBackgroundResource(R.drawable.state_android);
                    } else if (PersonStateMachine.TerminalType.IOS.equals(status.getTerminalType())) {
                        //ios
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setBackgroundResource(R.drawable.state_ios);
                    }
                }
            } else {
                // With no state machine for the jid, the friend is shown like an offline one: no
                // badge and a dimmed avatar.
                holder.status.setVisibility(View.INVISIBLE);
                holder.avatar.setAlpha(0.4f);
            }
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The member is read from the live adapter position rather than the bind-time
                // position, so the right member toggles even after rows shift; -1 means the row is
                // no longer bound.
                int adaPosition = holder.getAdapterPosition();
                if (adaPosition == -1) {
                    return;
                }
                SelectMember member = selectMembers.get(adaPosition);
                holder.selected.setChecked(!holder.selected.isChecked());
                member.setChecked(holder.selected.isChecked());
                notifyItemChanged(adaPosition);
                onItemClick(view, adaPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.selectMembers.size();
    }

    /**
     * A null list keeps the old rows but still triggers a full rebind; an empty list clears all
     * rows.
     */
    public void setData(List<SelectMember> data) {
        if (data != null) {
            this.selectMembers.clear();
            this.selectMembers.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first index whose upper-cased sort-key first letter equals section, or -1. Every
     * member needs a non-null friend bean and a non-empty sort key, or the loop throws.
     */
    public int getPositionForSection(String section) {
        for (int index = 0; index < getItemCount(); index++) {
            SelectMember selectMember = selectMembers.get(index);
            String sectionLetter = selectMember.getFriendBean().getNameSortKey1().toUpperCase().substring(0, 1);
            if (sectionLetter.equals(section)) {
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
     * Looks up the row's views once; every ID must exist in item_video_call_friends, or the
     * matching field is null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout divider;
        public TextView letter;
        public ImageView avatar;
        public ImageView status;
        public TextView name;
        public CheckBox selected;
        public RelativeLayout item;

        public ViewHolder(View itemView) {
            super(itemView);

            divider = (LinearLayout) itemView.findViewById(R.id.ll_divider);
            letter = (TextView) itemView.findViewById(R.id.tv_letter);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            status = (ImageView) itemView.findViewById(R.id.iv_status);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }
}
