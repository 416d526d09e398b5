/*
 * Shows chat search results, where each row has the contact's or group's avatar and name, a
 * snippet of the matching message trimmed around the search keyword and highlighted, and a short
 * time label. The keyword comes from setSearchKeyword and is read in getView. File messages show
 * their file name, while text-with-pictures messages are flattened to text with mentions written
 * as tags. Both kinds then pass through the same trimming, highlighting and type-prefix steps and
 * are rendered with Html.fromHtml. formateDate and the Week enum turn the message date into a
 * clock time, "yesterday", a weekday or a full date.
 */
package com.alverio.torvodex.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SearchChatBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 类描述： 搜索聊天记录Adapter
 */
public class ChatHistoryAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;
    private List<SearchChatBean> searchBeans;
    private ImageLoader imageLoader;
    /**
     * Passed to String.indexOf in getView, which throws on null, so it must be set before a file
     * or text-with-pictures row is bound.
     */
    private String searchKeyword;//搜索的关键字

    public ChatHistoryAdapter(Activity context, List<SearchChatBean> searchBeans, View.OnClickListener clickListener) {
        this.context = context;
        this.searchBeans = searchBeans;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
        // One shared loader serves every avatar in the list.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return searchBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return searchBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_search_chat_history, parent, false);
            holder.ivSearchHeader = (ImageView) convertView.findViewById(R.id.iv_search_header);
            holder.tvSearchName = (TextView) convertView.findViewById(R.id.tv_search_name);
            holder.tvSearchContent = (TextView) convertView.findViewById(R.id.tv_search_content);
            holder.tvChatTime = (TextView) convertView.findViewById(R.id.tv_chat_time);
            // The tag is set only when the row is created, and recycled rows carry the same
            // holder.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchChatBean bean = searchBeans.get(position);
        PersonInfo personInfo = bean.getPersonInfo();
        if (null != personInfo) {
            // Type 1 picks the gender-based avatar options from getSex, and any other type uses
            // the group icon options.
            imageLoader.displayImage(personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl(),
                    holder.ivSearchHeader, personInfo.getType() == 1 ? CommonUtils.getGenderAvatarOptions(personInfo.getSex()) : CommonUtils.getGroupIconOptions(personInfo.getSex()));
            holder.tvSearchName.setText(personInfo.getName());
        } else {
            // Cancelling stops a load started for this view's previous row from replacing the
            // default head after recycling.
            imageLoader.cancelDisplayTask(holder.ivSearchHeader);
            holder.ivSearchHeader.setImageResource(R.drawable.icon_default_head);
            holder.tvSearchName.setText("");
        }
        // Cleared first so a recycled row shows nothing when the message parses to neither
        // expected type.
        holder.tvSearchContent.setText("");
        if (bean.getChatMsg().getType() == ChatMsg.ChatMsgType.FILE.getType()) {// 文件类型的消息
            // 缩略整个消息内容
            Object object = CommonUtils.parseChatMsgContent(bean.getChatMsg());
            if (object instanceof FileMsg) {
                // Html.fromHtml turns the stored name into plain text, so keyword positions are
                // counted on visible characters.
                String ext = Html.fromHtml(((FileMsg) object).getFileName()).toString();
                int beginIndex = ext.indexOf(searchKeyword);
                // When more than 15 characters precede the keyword, the start is cut and replaced
                // by "...". If fewer than 10 characters run from the keyword to the end, 15
                // characters before it are kept; otherwise 5 are kept. For example, a keyword at
                // index 20 with 6 characters from its start keeps text from index 5, and with 30
                // characters it keeps text from index 15. A missing keyword gives -1 and skips the
                // cut.
                if (ext.indexOf(searchKeyword) > 15) {// 当关键字之前文字大于15时，
                    if (ext.substring(beginIndex).length() < 10) {// 当关键字之后文字小于10时
                        ext = "..." + ext.substring(beginIndex - 15);
                    } else {
                        ext = "..." + ext.substring(beginIndex - 5);
                    }
                }
                // 搜索结果的消息体高亮处理
                ext = CommonUtils.highlightGreen(ext, searchKeyword);
                // 头部加上类型字符串
                ext = ChatMsg.ChatMsgType.getTypeValue((bean.getChatMsg().getType())) + ext;
                // 交给HTML做转义
                holder.tvSearchContent.setText(Html.fromHtml(ext));
            }
        } else {// 非文件类型消息
            Object object = CommonUtils.parseChatMsgContent(bean.getChatMsg());
            if (object instanceof TextPicAtMsg) {
                TextPicAtMsg msg = (TextPicAtMsg) object;
                String imgUrlStr = "";
                for (TextPicAtMsg.Section section : msg.getSections()) {
                    if (section.getType() == 2) {
                        if (CommonUtils.isBlank(imgUrlStr))
                            imgUrlStr += section.getContent();
                        else
                            imgUrlStr += "," + section.getContent();
                    } else if (section.getType() == 0) {
                        continue;
                    } else if (section.getType() == 3) {
                        continue;
                    }
                }
                // Builds the plain preview. Type 2 sections become the literal text "[\@" plus
                // their content up to the first "@" and "] ", type 0 sections are unwrapped from
                // CDATA, and other section types add nothing.
                List<TextPicAtMsg.Section> secs = msg.getSections();
                String preview = "";
                for (int i = 0; i < msg.getSections().size(); i++) {
                    if (secs.get(i).getType() == 2) {
                        preview = preview + "[\\@" + secs.get(i).getContent().substring(0, secs.get(i).getContent().indexOf("@")) + "] ";
                    } else if (secs.get(i).getType() == 0) {
                        preview = preview + CommonUtils.unwrapCData(secs.get(i).getContent());
                    }
                }
                // 处理情感符号标签
                CharSequence expressMsg = CommonUtils.replaceExpressionTags(preview,context);
                String ext = expressMsg.toString();
                int beginIndex = ext.indexOf(searchKeyword);
                // Same trimming rule as for file names above.
                if (ext.indexOf(searchKeyword) > 15) {// 当关键字之前文字大于15时，
                    if (ext.substring(beginIndex).length() < 10) {// 当关键字之后文字小于10时
                        ext = "..." + ext.substring(beginIndex - 15);
                    } else {
                        ext = "..." + ext.substring(beginIndex - 5);
                    }
                }
                // 搜索结果的消息体高亮处理
                ext = CommonUtils.highlightGreen(ext, searchKeyword);
                // 头部加上类型字符串
                ext = ChatMsg.ChatMsgType.getTypeValue((bean.getChatMsg().getType())) + ext;
                // 交给HTML做转义
                holder.tvSearchContent.setText(Html.fromHtml(ext));
            }
        }
        Date date = bean.getChatMsg().getDate();
        holder.tvChatTime.setText(formateDate(date));
        return convertView;
    }

    class ViewHolder {
        ImageView ivSearchHeader;
        TextView tvSearchName;
        TextView tvSearchContent;
        TextView tvChatTime;
    }

    /**
     * Indexes 1 to 7 match Calendar.DAY_OF_WEEK, which counts Sunday as 1.
     */
    private enum Week {
        SUNDAY(1, "星期天"), MONDAY(2, "星期一"), TUESDAY(3, "星期二"), WEDNESDAY(4,
                "星期三"), THURSDAY(5, "星期四"), FRIDAY(6, "星期五"), SATURDAY(7,
                "星期六");

        private int index;
        private String week;

        private Week(int index, String week) {
            this.index = index;
            this.week = week;
        }

        /**
         * Searches the seven values in turn and returns null for any index outside 1 to 7.
         */
        public static String getWeek(int index) {
            for (Week state : Week.values()) {
                if (state.index == index) {
                    return state.week;
                }
            }

            return null;
        }
    }

    /**
     * Chooses a label by comparing against local midnight. A date at or after today's midnight
     * gives HH:mm (later dates too), the day before gives "昨天", and up to seven days before
     * today's midnight gives the weekday name; anything older gives yyyy-MM-dd. For example, on a
     * Wednesday a Monday 15:00 message is before Tuesday 00:00 but within the week, so it shows
     * "星期一".
     */
    private String formateDate(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long today = cal.getTimeInMillis();

        if (date.getTime() >= cal.getTimeInMillis())// 当天
        {
            return sf.format(date);
        }

        // Each boundary is computed back from today's midnight, not from the previous boundary.
        cal.clear();// 昨天
        cal.setTimeInMillis(today);
        cal.add(Calendar.DAY_OF_YEAR, -1);
        long yestoday = cal.getTimeInMillis();

        if (date.getTime() < today && date.getTime() >= yestoday) {
            return "昨天";
        }

        cal.clear();// 星期
        cal.setTimeInMillis(today);
        // Subtracting one from WEEK_OF_YEAR steps back seven days.
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        long weektoday = cal.getTimeInMillis();

        if (date.getTime() < yestoday && date.getTime() >= weektoday) {
            cal.clear();
            cal.setTime(date);
            int dayindex = cal.get(Calendar.DAY_OF_WEEK);
            return Week.getWeek(dayindex);

        }

        // The same formatter switches to a full date for anything older than that week.
        sf.applyPattern("yyyy-MM-dd");
        return sf.format(date);
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }
}
