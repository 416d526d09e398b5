/*
 * Renders chat message text with inline emoji images, mention labels and tappable web links.
 * Bracketed word tokens are looked up in the emoji resources and replaced by image spans, with a
 * span watcher set on the same range. Mention tokens get bitmap label spans, and URLs get click
 * spans, before any emoji pass runs. Each drawable reports invalidations back to this view, which
 * re-sets the matching span so the text redraws. Each parse first detaches the callbacks and
 * watchers of the previous text so old drawables stop reaching the view.
 */
package com.alverio.torvodex.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.alverio.torvodex.util.ChatEditInputFilter;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.EmojiResources;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 显示带表情、@提醒和链接的聊天文本
 */
public class ChatTextView extends AppCompatTextView {
	
    
    private final int DYNAMIC_EXPRESSION_MAX_NUM = 8;//动态表情最大允许
    
	/**
	 * Most recent raw source string handed to any of the parse paths.
	 */
	private String myText;
    private boolean isLongClick = true;// 判断是否开启长按响应功能
    /**
     * Text-change listener created and registered once by each constructor through
     * initGifSpanChangeWatcher.
     */
    private GifSpanChangeWatcher mGifSpanChangeWatcher;

    public ChatTextView(Context context) {
        super(context);
        initGifSpanChangeWatcher();
    }

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGifSpanChangeWatcher();
    }

    public ChatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGifSpanChangeWatcher();
    }

    /**
     * Replaces emoji tokens in source with image spans on spanStr, or on a new SpannableString
     * when spanStr is null, and shows the result; an empty source leaves the current text as it
     * is.
     */
    @SuppressLint("NewApi") private void parseText(String source, SpannableString spanStr) {
        // 解析前先释放旧图片span的回调并移除旧的监听
        Editable editable = getEditableText();
        // Old drawables still hold this view as callback, so they are detached here before new
        // spans are made; otherwise frames of text no longer shown would keep invalidating the
        // view.
        if (!TextUtils.isEmpty(editable)) {
            GifImageSpan[] cacheSpans = editable.getSpans(0, editable.length(), GifImageSpan.class);
            for (GifImageSpan cacheSpan : cacheSpans) {
                cacheSpan.getDrawable().setCallback(null);
            }
            GifSpanChangeWatcher[] spanChangWatchers = editable.getSpans(0, editable.length(), GifSpanChangeWatcher.class);
            for (GifSpanChangeWatcher spanWatcher : spanChangWatchers) {
                editable.removeSpan(spanWatcher);
            }
        }

        if (!TextUtils.isEmpty(source)) {
            myText = source;            
           
            // Matches a bracketed run of word characters such as "[abc]"; every match is counted
            // first to choose between animated and static images.
            Pattern p = Pattern.compile("\\[\\w+\\]");
            int count = 0;
            Matcher m = p.matcher(myText);
            while (m.find()) {
                count++;
            }
            // The counting loop used up the first matcher, so a new one is made for the
            // replacement pass.
            m = p.matcher(myText);
            // Stays true when no token maps to a drawable; spanStr is then shown without images.
            boolean flag = true;
            // Under 8 tokens each one gets an animated GifDrawable; at 8 or more the static PNG
            // variant is used, so 3 tokens animate while 8 do not.
            if (count < DYNAMIC_EXPRESSION_MAX_NUM) {
                // A caller-supplied spanStr keeps its mention and URL spans, and the emoji spans
                // are added on top.
                if (spanStr == null) {
                    spanStr = new SpannableString(myText);
                }
                while (m.find()) {
                    int tempId = EmojiResources.getExpressionDrawable(m.group());
                    // A positive id means the token has an image; tokens without one stay as plain
                    // text.
                    if (tempId > 0) {
                        flag = false;
                        int start = m.start();
                        int end = m.end();
                        
                        GifDrawable gifFromResource = GifDrawable.createFromResource(getResources(), tempId);
                        // Drawn at 70 percent of its intrinsic size, so a 40 by 40 image gets
                        // bounds of 28 by 28.
                        gifFromResource.setBounds(0, 0, (int)(gifFromResource.getIntrinsicWidth() * 0.7), (int)(gifFromResource.getIntrinsicHeight() * 0.7));
                        // With this view as callback, each frame invalidation arrives in
                        // invalidateDrawable below.
                        gifFromResource.setCallback(this);
                        GifImageSpan imageSpan = new GifImageSpan(gifFromResource);
                        GifSpanChangeWatcher myGifSpanChangeWatcher = new GifSpanChangeWatcher(this);

                        spanStr.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The watcher covers the same range as the image, inclusive at both ends,
                        // with 100 in the priority bits so it sorts ahead of default-priority
                        // spans.
                        spanStr.setSpan(myGifSpanChangeWatcher, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spanned.SPAN_PRIORITY_SHIFT));
                        // The text is set again after every replaced token, so the view always
                        // shows the string with all spans added so far.
                        setText(spanStr);
                    }
                }
            } else {
                if (spanStr == null) {
                    spanStr = new SpannableString(myText);
                }

              
                while (m.find()) {
                    int tempId = EmojiResources.getExpressionPngDrawable(m.group());
                    if (tempId > 0) {
                        flag = false;
                        int start = m.start();
                        int end = m.end();
                        Drawable tempDrawable = getResources().getDrawable(tempId);
                        tempDrawable.setBounds(0, 0, (int)(tempDrawable.getIntrinsicWidth() * 0.7), (int)(tempDrawable.getIntrinsicHeight() * 0.7));
                        tempDrawable.setCallback(this);
                        GifImageSpan imageSpan = new GifImageSpan(tempDrawable);
                        GifSpanChangeWatcher myGifSpanChangeWatcher = new GifSpanChangeWatcher(this);

                        spanStr.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spanStr.setSpan(myGifSpanChangeWatcher, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spanned.SPAN_PRIORITY_SHIFT));
                        setText(spanStr);
                    }
                }
               
            }
            
            // No token had an image, so the unmodified source is set first and then spanStr, which
            // may still carry mention or URL spans, is applied while keeping selection state.
            if (flag) {
                setText(source);
                setTextKeepState(spanStr);
            }
        }
    }

    /**
     * Attaches a single watcher for edits to this view's text; parseText also adds per-image
     * watchers inside the spans themselves.
     */
    private void initGifSpanChangeWatcher() {
        mGifSpanChangeWatcher = new GifSpanChangeWatcher(this);
        addTextChangedListener(mGifSpanChangeWatcher);
    }

    /**
     * Finds the image span whose drawable is the same object as placeHolder, by identity; with
     * several matches the last one wins, and null is returned when the text is empty, not Spanned
     * or has no such span.
     */
    private GifImageSpan getImageSpan(Drawable placeHolder) {
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text) && text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            GifImageSpan[] imageSpans = spanned.getSpans(0, text.length(), GifImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                int length = imageSpans.length;
                GifImageSpan resultSpan = null;
                for (int i = 0; i < length; i++) {
                    GifImageSpan imageSpan = imageSpans[i];
                    if (placeHolder == imageSpan.getDrawable()) {
                        resultSpan = imageSpan;
                    }
                }
                return resultSpan;
            }
        }
        return null;
    }

    /**
     * Drawables owned by this view's image spans are handled by touching their span; any other
     * drawable falls through to the normal view handling.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        GifImageSpan imgSpan = getImageSpan(drawable);
        if (imgSpan != null) {
            Editable editable = getEditableText();
            if (!TextUtils.isEmpty(editable) && editable instanceof Editable) {
                // Setting the span again at its own start, end and flags reports a span change to
                // the text and its watchers, which makes the layout redraw the next frame.
                editable.setSpan(imgSpan, editable.getSpanStart(imgSpan), editable.getSpanEnd(imgSpan), editable.getSpanFlags(imgSpan));
            }
        } else {
            super.invalidateDrawable(drawable);
        }
    }
    
    //解析@提示字符串 
 	private void parseRemindText(String source,String spanJids,Context context) {
 		// Builds the display string for a message with mentions: spaces are added after mention
 		// tokens, each jid in spanJids gets a label bitmap over its occurrences, URLs become
 		// clickable, then emoji are parsed.
 		String mentionText = source;
 		// The literal "[\@all@y] " token is checked next to hasMention because it is built from
 		// "all@y" in setSpanRemindText rather than from a profile id.
 		if(CommonUtils.hasMention(source) || source.contains("[\\@all@y] ")){
 			mentionText=CommonUtils.addSpaceAfterMention(source,context);
 		}
         SpannableString spanStr = new SpannableString(mentionText);
         if(spanJids!=null){
         	// spanJids is a comma-separated list of mention tokens; blank entries, such as the
         	// single "" from an empty list, are skipped below.
         	String[] jidsArray=spanJids.split(",");
         	if(jidsArray!=null && jidsArray.length>0){
         		for(String jid:jidsArray){
         			if(jid==null||jid.trim().length()<=0){
         				continue;
         			}
         			ChatEditInputFilter inputFilter = new ChatEditInputFilter(context);
 					// The substring drops the three leading characters "[\@" and the two trailing
 					// characters "] " of a token built in setSpanRemindText, so "[\@abc] " yields
 					// the id "abc" for the name lookup.
 					String mentionLabel = "@" + CommonUtils.getDisplayName(jid.substring(3,jid.length()-2), context) + " ";
 					Bitmap bitmap = inputFilter.createTextBitmap(mentionLabel,this);
         			// A label is drawn only when the token occurs in mentionText; tokens not
         			// present are ignored.
         			if (mentionText.indexOf(jid) >= 0 && mentionText.indexOf(jid) + jid.length() <= mentionText.length()) {
 						int countJid = CommonUtils.countOccurrences(mentionText, jid, 0);
 						if (countJid > 1) {
 							for (int contJid = 1; contJid <= countJid; contJid++) {
 								// The helper's result is used as the end of the n-th occurrence,
 								// so the span runs from that value minus the token length up to
 								// it.
 								int jidIndex = CommonUtils.sumIndexOffsets(mentionText, jid, contJid);
 								spanStr.setSpan(new DynamicBitmapSpan(context, 0, bitmap), jidIndex-jid.length(),
 										jidIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
 							}
 						} else {
 							spanStr.setSpan(new DynamicBitmapSpan(context, 0, bitmap),
 									mentionText.indexOf(jid), mentionText.indexOf(jid) + jid.length(),
 									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
 						}
 					}
         		}
         	}
         }

         // Emoji are counted on the original source, but parseText below receives mentionText, so
         // its offsets match spanStr.
         myText=source;
         
         //处理url
         handleUrl(spanStr,mentionText,context);
         
         Pattern p = Pattern.compile("\\[\\w+\\]");
         int count = 0;
         Matcher m = p.matcher(source);
         while (m.find()) {
             count++;
         }
         
         //支持文本表情
         if(count==0){
         	// No emoji tokens, so the mention and URL spans are shown directly, keeping selection
         	// and scroll state.
         	super.setTextKeepState(spanStr);
         }else{
         	// Passing spanStr makes parseText add emoji spans to the existing mention and URL
         	// spans rather than starting over.
         	parseText(mentionText,spanStr);//解析文本表情
         }
     }
    
 	public void setSpanText(Handler handler, String source) {
 		// Starts from a fresh string, so only emoji images are applied, without mention or URL
 		// handling.
 		parseText(source,null);
 	}
     
    /**
     * Converts a comma-separated jid list into mention tokens, then delegates to parseRemindText;
     * jids are resolved through the user table first and the person table second.
     */
    public void setSpanRemindText(Handler handler, String source,String spanJids,Context context) {
    	UserInfoDaoImp userInfoImp=null;
    	PersonInfoDaoImp personInfoImp=null;
    	StringBuffer atMentions = new StringBuffer();
    	try {
    		userInfoImp=UserInfoDaoImp.getInstance(context);
    		personInfoImp=PersonInfoDaoImp.getInstance(context);
    		if(spanJids!=null){
    			String[] spanJidsArray=spanJids.split(",");
    			for(int i=0;i<spanJidsArray.length;i++){
    				// The "all@y" entry needs no lookup and becomes the group-wide token directly.
    				if(android.text.TextUtils.equals(spanJidsArray[i], "all@y")) {
    					// Every token after the first is preceded by a comma, giving the list
    					// format parseRemindText splits on.
    					if(CommonUtils.isBlank(atMentions.toString())){
    						atMentions.append("[\\@"+spanJidsArray[i]+"] ");
    					}else{
    						atMentions.append(",[\\@"+spanJidsArray[i]+"] ");
    					}
    				}else {
    					UserInfo userInfo = userInfoImp.getUserInfoByJid(spanJidsArray[i]);
        				if(userInfo!=null){
        					if(CommonUtils.isBlank(atMentions.toString())){
        						atMentions.append("[\\@"+userInfo.getProfileId()+"] ");
        					}else{
        						atMentions.append(",[\\@"+userInfo.getProfileId()+"] ");
        					}
        				}else{
        					// Fallback when no UserInfo exists; a jid found in neither table
        					// produces no token.
        					PersonInfo personInfo=personInfoImp.getPersonInfoByJid(spanJidsArray[i]);
        					if(personInfo!=null){
        						UserInfo info=new UserInfo();
            					info.setProfileId(personInfo.getProfileId());
            					if(CommonUtils.isBlank(atMentions.toString())){
        							atMentions.append("[\\@"+info.getProfileId()+"] ");
        						}else{
        							atMentions.append(",[\\@"+info.getProfileId()+"] ");
        						}
        					}
        				}
    				}
    			}
    		}
    		
		} catch (UnloginException e) {
			// A lookup failure is only logged; tokens collected up to that point are still passed
			// on below.
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
    	// A null source becomes the empty string, and an empty token list becomes "", whose single
    	// blank entry parseRemindText skips.
    	parseRemindText(source==null?"":source,String.valueOf(atMentions),context);
    }
   
    
    /**
     * 主动设置表情文字
     * 
     * @param source
     */
    public void setSpanRemindText(String source) {
    	if(source==null){
    		source = "";
    	}
    	// The source is parsed as HTML first, so markup disappears and emoji offsets must be taken
    	// from this parsed text.
    	SpannableString spanStr = new SpannableString(Html.fromHtml(source));
        myText = source;
        // The count runs over the raw source, markup included, and only decides whether any emoji
        // pass runs and which image variant is used.
        Pattern p = Pattern.compile("\\[\\w+\\]");
        int count = 0;
        Matcher m = p.matcher(myText);
        while (m.find()) {
            count++;
        }
        //支持文本表情
        if(count==0){
        	// No emoji tokens, so the parsed HTML is shown as it is.
        	setText(Html.fromHtml(source));
        }else{
        	Editable editable = getEditableText();
        	if (!TextUtils.isEmpty(editable)) {
        		GifImageSpan[] cacheSpans = editable.getSpans(0, editable.length(), GifImageSpan.class);
        		for (GifImageSpan cacheSpan : cacheSpans) {
        			cacheSpan.getDrawable().setCallback(null);
        		}
        		GifSpanChangeWatcher[] spanChangWatchers = editable.getSpans(0, editable.length(), GifSpanChangeWatcher.class);
        		for (GifSpanChangeWatcher spanWatcher : spanChangWatchers) {
        			editable.removeSpan(spanWatcher);
        		}
        	}

        	if (!TextUtils.isEmpty(source)) {
        		myText = source;            
        		m.reset();
        		// The matcher reads the parsed text so that start and end line up with positions
        		// in spanStr.
        		m = p.matcher(spanStr.toString());
        		boolean flag = true;
        		if (count < DYNAMIC_EXPRESSION_MAX_NUM) {
        			if (spanStr == null) {
        				spanStr = new SpannableString(myText);
        			}
        			while (m.find()) {
        				int tempId = EmojiResources.getExpressionDrawable(m.group());
        				if (tempId > 0) {
        					flag = false;
        					int start = m.start();
        					int end = m.end();
        					GifDrawable gifFromResource = GifDrawable.createFromResource(getResources(), tempId);
        					// Scaled to 65 percent here instead of 70, so a 40 by 40 image is
        					// drawn at 26 by 26.
        					gifFromResource.setBounds(0, 0, (int)(gifFromResource.getIntrinsicWidth() * 0.65), (int)(gifFromResource.getIntrinsicHeight() * 0.65));
        					gifFromResource.setCallback(this);
        					// This span type centres the image vertically on the text line when
        					// drawing.
        					ExtraGifImageSpan imageSpan = new ExtraGifImageSpan(gifFromResource);
        					GifSpanChangeWatcher myGifSpanChangeWatcher = new GifSpanChangeWatcher(this);

        					spanStr.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        					spanStr.setSpan(myGifSpanChangeWatcher, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spanned.SPAN_PRIORITY_SHIFT));
        					setText(spanStr);
        				}
        			}
        		} else {
        			if (spanStr == null) {
        				spanStr = new SpannableString(myText);
        			}

        			while (m.find()) {
        				int tempId = EmojiResources.getExpressionPngDrawable(m.group());
        				if (tempId > 0) {
        					flag = false;
        					int start = m.start();
        					int end = m.end();
        					Drawable tempDrawable = getResources().getDrawable(tempId);
        					tempDrawable.setBounds(0, 0, (int)(tempDrawable.getIntrinsicWidth() * 0.65), (int)(tempDrawable.getIntrinsicHeight() * 0.65));
        					tempDrawable.setCallback(this);
        					ExtraGifImageSpan imageSpan = new ExtraGifImageSpan(tempDrawable);
        					GifSpanChangeWatcher myGifSpanChangeWatcher = new GifSpanChangeWatcher(this);

        					spanStr.setSpan(imageSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        					spanStr.setSpan(myGifSpanChangeWatcher, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE | (100 << Spanned.SPAN_PRIORITY_SHIFT));
        					setText(spanStr);
        				}
        			}
        		}
        		if (flag) {
        			// Nothing was replaced, so the parsed HTML is shown without image spans.
        			setText(Html.fromHtml(source));
        		}
        	}
        	
        	
        }
    }

    public boolean isLongClick() {
        return isLongClick;
    }

    public void setLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
    }
    
    /**
     * Adds a click span over each ftp, http or https URL found in source; offsets come from
     * source, so it must be the same string spanStr was built from.
     */
    private void handleUrl(SpannableString spanStr,String source,Context context){
    	 Pattern patternURL=Pattern.compile("((ftp|(https?))):\\/\\/[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#]*[\\w\\-\\@?^=%&\\/~\\+#])?");
         Matcher matcher = patternURL.matcher(source);
         while (matcher.find()) {
             String url=matcher.group();
             int start = matcher.start();
             int end = matcher.end();
             spanStr.setSpan(new UrlClickSpan(url,context), start, end , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
         }
    }
    
    /**
     * Link span that opens the tapped address in WebPageActivity with the Context given at
     * creation.
     */
    class UrlClickSpan extends ClickableSpan {  
        private String url;  
        private Context context;
        public UrlClickSpan(String url,Context context) { 
        	this.context=context;
            this.url = url;  
        }  
  
        @Override  
        public void onClick(View widget) {  
            WebPageActivity.startActivity(context, url,-1,false,null);  
        }  
    } 
}
