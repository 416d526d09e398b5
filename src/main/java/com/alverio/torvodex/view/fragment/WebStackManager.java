/*
 * Keeps one process-wide list of open WebPageActivity pages, each paired with the URL it shows,
 * and trims it like a back stack. replace is the way in: after a 200 ms delay it calls put. put
 * does one of three things: it finishes and drops every page above an earlier entry for the same
 * URL, moves the caller's own entry to the new URL, or appends a new entry. remove drops one entry
 * by URL, and removeAll finishes every activity and drops them all. Every change to the list
 * happens inside a synchronized(this) block.
 */
package com.alverio.torvodex.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alverio.torvodex.view.activity.WebPageActivity;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import rx.Observable;
import rx.functions.Action1;

public class WebStackManager {
    static Logger logger = Logger.getLogger(WebStackManager.class);
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static WebStackManager instance = new WebStackManager();

    private WebStackManager() {

    }

    public static WebStackManager getInstance() {
        return instance;
    }

    private Vector<ViewBean>  viewBeans = new Vector<>();

    /**
     * Entries match by URL alone (see ViewBean.equals). Example: with the stack [A:u1, B:u2,
     * C:u3], put(u2, D) finds the first u2 entry at index 1. The loop finishes and removes C, then
     * B, and D:u2 is appended, leaving [A:u1, D:u2]. If the walk down meets the caller's own
     * activity, as with put(u2, C), the method returns at once and the stack stays as it was.
     */
    private void put(String currentUrl, WebPageActivity activity) {
        synchronized (this) {
            for (ViewBean bean : viewBeans) {
                logger.info("webtest put  viewBean1== " + bean + ")(新增url == " + currentUrl);
            }
        }
        ViewBean viewBean = new ViewBean();
        viewBean.setActivity(activity);
        viewBean.setUrl(currentUrl);
        synchronized (this) {
            if (viewBeans.contains(viewBean)) {
                int i = viewBeans.indexOf(viewBean);
                //判断并关闭掉之前的
                for (int j = viewBeans.size() - 1; j >= i; j--) {
                    if (viewBeans.get(j).getActivity().equals(viewBean.getActivity())) {
                        return;
                    }
                    viewBeans.get(j).getActivity().finish();
                    viewBeans.remove(j);
                }
            } else {
                //----如果栈内没有，但是却有该页面的对象，替换url并返回
                for (ViewBean bean : viewBeans) {
                    if (bean.activity == activity) {
                        bean.setUrl(currentUrl);
                        return;
                    }
                }
            }
            // Reached in two cases. Either the URL is new and the activity has no entry, or every
            // entry from the match upward belonged to another activity and has been finished and
            // removed.
            viewBeans.add(viewBean);
        }
    }


    /**
     * 移除指定url
     *
     * @param url
     */
    public void remove(String url) {
        // The probe carries only a URL, which is all equals compares. Vector.remove(Object) then
        // drops the first entry whose URL matches exactly, query string included; nothing happens
        // when none matches.
        ViewBean bean = new ViewBean();
        bean.setUrl(url);
        synchronized (this) {
            if (viewBeans.contains(bean)) {
                viewBeans.remove(bean);
            }
        }

        synchronized (this) {
            for (ViewBean bean1 : viewBeans) {
                logger.info("webtest remove  viewBean1== " + bean1);
            }
        }

    }

    /**
     * 替换url地址
     * @param url
     * @param activity
     */
    public void replace (final String url, final WebPageActivity activity){
        // cutUrl's result only starts the chain; the subscriber passes the full url to put. delay
        // runs the subscriber on RxJava's default computation scheduler, so put, and any finish()
        // it calls, run off the caller's thread about 200 ms later.
        Observable<String> observable = Observable.just(cutUrl(url));
        observable.doOnNext(new Action1<String>() {
            @Override
            public void call(String s) {
            }
        }).delay(200L, TimeUnit.MILLISECONDS).subscribe(new Action1<String>() {
            @Override
            public void call(String o) {
                put(url,activity);
            }
        });

    }

    /**
     * Finishes every tracked activity, then empties the list, both while holding the lock.
     */
    public void removeAll() {
        synchronized (this) {
            for (int i = 0; i < viewBeans.size(); i++) {
                viewBeans.get(i).getActivity().finish();
            }
            viewBeans.clear();
        }
        logger.info("moosurl removeAll viewBeans.size== " +viewBeans.size());
    }

    private String cutUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            int index = url.indexOf("?");
            if (index > 0) {
                url = url.substring(0, index);
                return url;
            } else {
                return url;
            }
        }
    }

    /**
     * Pairs a page with its URL. equals compares only the URL, through TextUtils.equals, so
     * entries for different activities with the same URL count as equal in contains, indexOf and
     * remove.
     */
    class ViewBean {
        String url;
        Activity activity;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean equals(Object obj) {
            ViewBean viewBean = (ViewBean) obj;
            return TextUtils.equals(url, viewBean.getUrl());//比较url是否相同
        }

        @Override
        public String toString() {
            // Uses the activity's hash code as its identity in logs, so it needs a non-null
            // activity.
            return "(url == " + url + ")" + "(activity == " + activity.hashCode() + ")";
        }
    }

    /**
     * Compares two URLs with their query strings cut off; a null or empty input is treated the
     * same as "".
     */
    public boolean isUrlEqule(String url1,String url2){
        return cutUrl(url1).equals(cutUrl(url2));
    }

    /**
     * 去别的网站的链接交给系统浏览器打开：a link to another site than ownUrl's opens in the system's
     * browser, so that no page of another site loads in a web view that carries the app's bridges.
     * True when the link went there.
     */
    public boolean openOtherSite(Activity activity, String url, String ownUrl) {
        if (!url.startsWith("http") || TextUtils.isEmpty(ownUrl)
                || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ownUrl).getHost())) {
            return false;
        }
        try {
            // When no app handles the intent, the exception is only printed and the method still
            // returns true.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
