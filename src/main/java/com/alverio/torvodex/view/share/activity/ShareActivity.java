/*
 * Turns an incoming Android share into chat messages and passes them on, routing to
 * ShareSendActivity when the index activity exists and to WelcomeActivity otherwise. A shared text
 * becomes one rich-text message (type 5) whose url, title and icon come from the text and the
 * intent extras. If the title or icon is still blank, a pool thread fills them from parserHtml and
 * then posts GET_RICHTEXT_DATA to the main-thread handler, which calls sendtextMsg. Each usable
 * shared image becomes a TextPicAtMsg message (type 1), and isPrivateFile drops any path that
 * resolves inside the app's own data directory. The fields richTextMsg, title_tmp and chatmsgs
 * carry state between initIntent, getUrlByStr, the background task and the send methods.
 */
package com.alverio.torvodex.view.share.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.WelcomeActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.HtmlPage;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;

public class ShareActivity extends Activity {

	/**
	 * Filled in step by step by initIntent, getUrlByStr and the background task before sendtextMsg
	 * wraps it; its title, abstract and url are stored inside CDATA markers.
	 */
	public RichTextMsg richTextMsg = new RichTextMsg();
	/**
	 * Fallback title that getUrlByStr derives from the shared text, used by sendtextMsg only when
	 * no title came from the extras or the page.
	 */
	public String title_tmp = "";
	public static final int GET_RICHTEXT_DATA = 12;

	public static final int GET_IMAGE_DATA = 13;
	/**
	 * Created in onCreate, so it is bound to the main thread's looper and sendtextMsg runs there
	 * even when the page is parsed on a pool thread.
	 */
	Handler handler;
	/**
	 * A new list is created for each recognised kind of share; for any other intent it stays null.
	 */
	ArrayList<ChatMsg> chatmsgs;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	
		if (MainApplication.hasLoginActivity()) {
			MainApplication.finishAllActivities();
		}
		
		 // Only GET_RICHTEXT_DATA triggers sending; every other message code is ignored.
		 handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==GET_RICHTEXT_DATA){
					ShareActivity.this.sendtextMsg();
				}
			}
		};
		
		initIntent();

	}
	 
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initIntent(){
		Intent intent = getIntent();
	    String action = intent.getAction();
	    String type = intent.getType();

	    if (Intent.ACTION_SEND.equals(action) && type != null) {
	        if ("text/plain".equals(type)|| "text/*".equals(type)) {
	        	chatmsgs = new ArrayList<ChatMsg>();
	           
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);

                if(text!=null){
                    // Besides returning the url, or "" when the text has no "http", this also sets
                    // title_tmp and can set the source name on richTextMsg.
                    String url=getUrlByStr(text);

                    String title;

                    final Bundle bundle = intent.getExtras();
                    title = (String) bundle.get(Intent.EXTRA_TITLE);

                    // The standard EXTRA_TITLE wins; the plain "title" key is read only when it is
                    // blank.
                    if(CommonUtils.isBlank(title)){
                        title= (String) bundle.get("title");
                    }


                    // The CDATA wrapping keeps the raw text and url literal when getChatmsg
                    // serializes the bean to XML.
                    richTextMsg.setAbstractText("<![CDATA["+text+"]]>");
                    richTextMsg.setUrl("<![CDATA["+url+"]]>");
                    String img = "";
					if(bundle != null){
						img = (String) bundle.get("file");
						if(!CommonUtils.isBlank(img)){
							if(!img.startsWith("file")){
								img = "file://"+img;
							}
							// A private icon is dropped and img is cleared, so the icon can then
							// only come from the parsed page.
							if(isPrivateFile(img)){
								img = "";
							}else{
								richTextMsg.setIconUrl(img);
							}
						}
					}

                    if(!CommonUtils.isBlank(title)){
                        richTextMsg.setTitle("<![CDATA["+title+"]]>");
                    }
                    // With both a title and an icon already present, the message is sent at once
                    // on the main thread and no page is parsed.
                    if(!CommonUtils.isBlank(title)&&!CommonUtils.isBlank(img)){
                        sendtextMsg();
                    }else{
                        // Fetch the page in the background to fill in a missing title or icon
                        Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    HashMap<String, String> map = parserHtml(url);
                                    // Each field is filled only while it is still blank, so values
                                    // from the extras take priority over values from the page.
                                    if (CommonUtils.isBlank(CommonUtils.unwrapCData(richTextMsg.getTitle())) && !CommonUtils.isBlank(map.get("title"))) {
                                        richTextMsg.setTitle("<![CDATA[" + map.get("title") + "]]>");
                                    }
                                    if (CommonUtils.isBlank(CommonUtils.unwrapCData(richTextMsg.getIconUrl())) && !CommonUtils.isBlank(map.get("img"))) {
                                        richTextMsg.setIconUrl("<![CDATA[" + map.get("img") + "]]>");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Posting from finally means the message is sent even when
                                    // parsing throws; it then carries only the fields set so far.
                                    handler.sendEmptyMessage(GET_RICHTEXT_DATA);
                                }
                            }
                        };
						ThreadPools.executor.execute(runnable);
                    }
                }
	        } else if (type.startsWith("image/")) {
				chatmsgs = new ArrayList<ChatMsg>();
				ChatMsg chatmsg = new ChatMsg();
				Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				String filePath = "";
				if(imageUri!=null){
					if (imageUri.toString().startsWith("file:///")) {
					filePath = imageUri.toString();
					} else if (imageUri.toString().startsWith("content://")) {
						filePath = CommonUtils.getFilePathFromUri(MainApplication.appContext, imageUri);
					if (CommonUtils.isBlank(filePath)) {
							return;
					} }
					if (isPrivateFile(filePath)) {
						return;
					}
					TextPicAtMsg msg = new TextPicAtMsg();
					TextPicAtMsg.Section section = new TextPicAtMsg.Section();
					// Section type 1 is the value getChatmsg looks for when it takes a section's
					// content as the message's dispose path.
					section.setType(1);
					section.setContent(filePath.toString());
					msg.addSection(section);
					intent.putExtra("chatmsg", chatmsg);
					ChatMsg chatMsg = getChatmsg(1, msg);
					chatmsgs.add(chatMsg);
				}
				// sendImgMsg does nothing when the list is empty, for example when EXTRA_STREAM
				// was missing.
				sendImgMsg();
			}
	    }else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null){
	    	 chatmsgs = new ArrayList<ChatMsg>();
			if (type.startsWith("image/")) {
				ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if(imageUris!=null&&imageUris.size()>0){
					// Each URI follows the single-image rules, but continue skips only that URI;
					// with three URIs of which one is private, two messages are queued.
					for(Uri imageUri:imageUris){
						ChatMsg chatmsg = new ChatMsg();
						if(imageUri!=null){
							String filePath = "";
							if (imageUri.toString().startsWith("file:///")) {
								filePath = imageUri.toString();
							} else if (imageUri.toString().startsWith("content://")) {
								filePath = CommonUtils.getFilePathFromUri(MainApplication.appContext, imageUri);
								if (CommonUtils.isBlank(filePath)) {
									continue;
								} }
							if (isPrivateFile(filePath)) {
								continue;
							}
							TextPicAtMsg msg = new TextPicAtMsg();
							TextPicAtMsg.Section section = new TextPicAtMsg.Section();
							section.setType(1);
							section.setContent(filePath.toString());
							msg.addSection(section);
							intent.putExtra("chatmsg", chatmsg);
							ChatMsg chatMsg = getChatmsg(1, msg);
							chatmsgs.add(chatMsg);
						}
					}
					// When no URI was usable, this returns before sendImgMsg, so nothing is
					// launched.
					if(chatmsgs==null||chatmsgs.size()==0){return;}
					intent.putExtra(ShareSendActivity.CHATMSGS, chatmsgs);
				}
				sendImgMsg();
			}
	    	
	    }

	}
	private boolean isPrivateFile(String path) {
		if (CommonUtils.isBlank(path)) {
			return false;
		}
		if (path.startsWith("file://")) {
			String decoded = Uri.parse(path).getPath();
			if (decoded != null && isInDataDir(decoded)) {
				return true;
			}
			path = path.substring("file://".length());
		}
		return isInDataDir(path);
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison; appending the separator keeps
	 * a sibling such as "/d/app2/f" from matching dataDir "/d/app", while "/d/app/../app/f"
	 * resolves to "/d/app/f" and matches. An IOException counts as inside, so that path is
	 * rejected.
	 */
	private boolean isInDataDir(String path) {
		try {
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	private String getUrlByStr(String data) {
		if (CommonUtils.isBlank(data)) {
			return "";
		}
		String url = "";
		if (data.contains("http")) {
			url = data.substring(data.indexOf("http"));
			
			if (url.contains("\n")) {
				
				url = url.split("\n")[0];
				// The newline case takes precedence, so the suffix marker is checked only when the
				// url has no newline; each branch sets the source name only when its fixed phrase
				// appears.
				if (data.contains("更深度内容，更有趣网友，尽在 网易新闻")) {
					richTextMsg.setFrom("网易新闻");
				}
		
			} else if(url.contains("-来自凤凰新闻")){
				
				url = url.split("-来自凤凰新闻")[0];
				richTextMsg.setFrom("凤凰新闻");
			} else if(data.contains("更多精彩尽在360手机浏览器")){
				richTextMsg.setFrom("360手机浏览器");
			}
		}
		// The title prefers the text between the first pair of corner brackets, then the text
		// before "http" ("Read this " in the example above), then the whole text.
		if (data.contains("【")&&data.contains("】")) {
			title_tmp = data.substring(data.indexOf("【") + 1, data.indexOf("】"));
		}else if(data.contains("http")){
			title_tmp=data.substring(0,data.indexOf("http"));
		}else{
			title_tmp=data;
		}
		return url;
	}
	
	/**
	 * 发送多图片
	 */
	public void sendImgMsg(){
		
		// A null or empty list does nothing; otherwise the list is passed under CHATMSGS and this
		// activity finishes.
		if (chatmsgs != null && chatmsgs.size() > 0) {
			Intent intent = new Intent();
			if (MainApplication.hasIndexActivity()) {
				intent.setClass(this, ShareSendActivity.class);
			} else {
				intent.setClass(this, WelcomeActivity.class);
			}
			intent.putExtra(ShareSendActivity.CHATMSGS, chatmsgs);
			startActivity(intent);
			finish();
		}
	}

    /**
     * 获取message消息对象
     */
    public static ChatMsg getChatmsg(int type, Object body){
        // Builds an outgoing message from the current user with sequence 0, a fresh stanza id and
        // the current date; its content is body serialized to XML with the bean class mapped from
        // type.
        ChatMsg msg = new ChatMsg();
        msg.setFromUser(GeneralManager.getUserJid());
        msg.setSequence(0l);
        msg.setSndRcvState(0);
        msg.setDate(new Date());
        msg.setSrcType(0);
        msg.setPacketId(StanzaIdUtil.newStanzaId());
        msg.setType(type);

        msg.setMsgObject(body);


        msg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(type), body));

       // A rich-text icon beginning with "file" becomes the dispose path with status 7, and any
       // other non-blank icon gets status 8.
       if(body instanceof RichTextMsg){
           RichTextMsg richMsg=(RichTextMsg) body;
           String iconUrl = CommonUtils.unwrapCData(richMsg.getIconUrl());
           if(!CommonUtils.isBlank(iconUrl)){
               if(iconUrl.startsWith("file")){
                   msg.setDisposePath(CommonUtils.unwrapCData(richMsg.getIconUrl()));
                   msg.setDownloadStatus(7);
               }else{
                   msg.setDownloadStatus(8);
               }
           }

       }else if(body instanceof  TextPicAtMsg){
           TextPicAtMsg textPicAtMsg=(TextPicAtMsg) body;
           List<TextPicAtMsg.Section> sections=textPicAtMsg.getSections();
           // The loop overwrites the path each time, so the last type-1 section wins.
           for(TextPicAtMsg.Section section :sections){
               if(section.getType()==1){
                   msg.setDisposePath(section.getContent());
                   msg.setDownloadStatus(7);
               }
           }
       }

        return msg;

	}
	
	/**
	 * Called on the main thread, either directly from initIntent or through the handler once
	 * parsing ends; a blank title is replaced by title_tmp before the message is wrapped as type 5
	 * and sent.
	 */
	public void sendtextMsg(){

        ChatMsg  chatMessage=new  ChatMsg();

        String title = CommonUtils.unwrapCData(richTextMsg.getTitle());
        if(CommonUtils.isBlank(title)){
            // The fallback title is stored with CDATA wrapping, like the other text fields.
            richTextMsg.setTitle("<![CDATA["+title_tmp+"]]>");
        }

        ChatMsg msg = getChatmsg(5, richTextMsg);
        chatmsgs.add(msg);
		
		if (chatmsgs != null && chatmsgs.size() > 0) {
			Intent intent = new Intent();
			if (MainApplication.hasIndexActivity()) {
				intent.setClass(this, ShareSendActivity.class);
			} else {
				intent.setClass(this, WelcomeActivity.class);
			}
			intent.putExtra(ShareSendActivity.CHATMSGS, chatmsgs);
			startActivity(intent);
			finish();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The activity shows nothing of its own and finishes as soon as it starts; onCreate has
		// already dispatched the share by then.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 解析传进来的文章内容中的所有IMG并获得一张jpg/JPEG 的一张IMG作为该文章的头像
	 * */
	public static HashMap<String, String> parserHtml(String html)
			throws ParserException {

		// Returns "img" and "title" entries. The image is the first IMG whose URL ends in ".jpg"
		// or ".JPEG", else the first with a non-blank data-echo value, else the first IMG seen;
		// for a.png then b.jpg the result is b.jpg.
		HashMap<String, String> map = new HashMap<String, String>();
		Parser parser = new Parser(html);
		parser.setEncoding("utf-8");
        HtmlPage tag = new HtmlPage(parser);
		parser.visitAllNodesWith(tag);
		NodeList nodeList = tag.getBody().extractAllNodesThatMatch(
				new TagNameFilter("IMG"), true);

		ArrayList<String> imgSrcs = new ArrayList<String>();
		for (int i = 0; i < nodeList.size(); i++) {
			ImageTag imgNode = (ImageTag) nodeList.elementAt(i);
			
			imgSrcs.add(imgNode.getImageURL());
			if (imgNode.getImageURL().endsWith(".jpg") || imgNode.getImageURL().endsWith(".JPEG")) {
				
				map.put("img", imgNode.getImageURL());
				break;
			}else{
				
				String text = imgNode.getText();
				if(text.contains("data-echo")){
					// Takes the text between the first two quotes after "data-echo=", so
					// data-echo="y.png" yields "y.png".
					String substring = text.substring(text.indexOf("data-echo="));
					String substring2 = substring.substring(substring.indexOf("\""));
					substring2 = substring2.substring(1,substring2.indexOf("\"", 1));
					if(!CommonUtils.isBlank(substring2)){
						imgSrcs.add(imgNode.getImageURL());
						map.put("img", substring2);
						break;
					}
				}
			
			}
		}
		// Falls back to the first collected source when no .jpg/.JPEG or data-echo image was
		// found.
		if (CommonUtils.isBlank(map.get("img")) && imgSrcs != null
				&& imgSrcs.size() > 0) {
			map.put("img", imgSrcs.get(0));
		}
		
		String text = tag.getBody().asString();
		// The title is read from the page's title tag.
		map.put("title", tag.getTitle());
		text=text.replaceAll("[　\\t\\n\\r\\f(&nbsp;|gt) ]+", " ");

		return map;

	}

}
