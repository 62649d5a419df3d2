/*
 * Builds one HTTP request per static method against fixed bookstore service URLs and starts it
 * immediately. Each method creates a KWHttpUrlConnection2 with a hard-coded URL and HTTP method,
 * sets its tag to that same URL, adds header and body parameters from its arguments or from
 * constants, then wraps the connection and the caller's listener in a
 * KWHttpUrlConnection2AsyncTask and calls DoProcess. No fields or state are shared, so every call
 * builds a fresh connection and the methods can be called in any order. Every method returns void,
 * so callers get nothing back directly; the listener travels to the task together with the
 * connection.
 */
package com.soltaza.thechaek.v3.addin;

import android.content.Context;

import com.soltaza.thechaek.v3.network.IKWHttpUrlConnectionListener;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2;
import com.soltaza.thechaek.v3.network.KWHttpUrlConnection2AsyncTask;

/**
 * Holds only static methods and no fields, so it is never instantiated and keeps no state between
 * requests.
 */
public class Thechaek_JsonapiParser {
    /**
     * Posts the caller's book type plus cusStartDate and cusEndDate, which are always sent as
     * empty values rather than left out; this is the only list request here that sends no paging
     * parameters.
     */
    public static void getBookList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String strbookType) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/mc/tag/list/booklist", KWHttpUrlConnection2.HTTPMETHOD.POST);
        // The tag repeats the URL literal from the constructor, so moving an endpoint means
        // editing both strings in that method or the tag stops matching the URL.
        connection.setTag("http://service.bookstore.example/apis/rest/mc/tag/list/booklist");
        // Every method except getVersion repeats this same Authorization value, so changing it
        // means changing each copy.
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("bookType", strbookType);
        connection.setBodyParam("cusStartDate", "");
        connection.setBodyParam("cusEndDate", "");
        // The task is created only after all header and body parameters are set, and DoProcess is
        // the last step of every method.
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * The only GET request in this class and the only one that sends neither the Authorization
     * header nor any body parameters.
     */
    public static void getVersion(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/static/versionchk2.jsp", KWHttpUrlConnection2.HTTPMETHOD.GET);
        connection.setTag("http://service.bookstore.example/apis/static/versionchk2.jsp");
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * Takes no filter arguments and sends the fixed pair pageIndex 1 and pageUnit 50000, the same
     * pair that seven methods here send.
     */
    public static void getPubList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/user/cp/list", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/user/cp/list");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("pageIndex", "1");
        connection.setBodyParam("pageUnit", "50000");
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * Filters are added only when present: cpId is skipped for one sentinel value, and title and
     * searchDiv are skipped when empty. cpid, strSearch and searchDiv must not be null, since
     * equals is called on each and would throw NullPointerException. Example: cpid "-1", strSearch
     * "", searchDiv "" and strSortDiv "02" send only sortDiv 02, pageIndex and pageUnit.
     */
    public static void getPubBookList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String cpid, String strSortDiv, String strSearch, String searchDiv) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/user/book/list", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/user/book/list");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");

        // "-1" means no publisher filter
        if (!cpid.equals("-1"))
            connection.setBodyParam("cpId", cpid);

        if (!strSearch.equals(""))
            connection.setBodyParam("title", strSearch);

        // sortDiv is sent unconditionally here, even when empty, unlike getAuthorBookList, which
        // drops it when empty.
        connection.setBodyParam("sortDiv", strSortDiv);

        if (!searchDiv.equals(""))
            connection.setBodyParam("searchDiv", searchDiv);

        connection.setBodyParam("pageIndex", "1");
        connection.setBodyParam("pageUnit", "50000");
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * author is always sent as given, while sortDiv and title are added only when non-empty, so
     * strSortDiv and strSearch must be non-null. Example: strSortDiv "" and strSearch "x" send
     * author, title x, pageIndex and pageUnit, with no sortDiv.
     */
    public static void getAuthorBookList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String strAuthor, String strSortDiv, String strSearch) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/user/book/author/list", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/user/book/author/list");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");

        connection.setBodyParam("author", strAuthor);

        if (!strSortDiv.equals(""))
            connection.setBodyParam("sortDiv", strSortDiv);
        if (!strSearch.equals(""))
            connection.setBodyParam("title", strSearch);

        connection.setBodyParam("pageIndex", "1");
        connection.setBodyParam("pageUnit", "50000");
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * Requests the author list with the fixed paging pair and no caller-supplied filters.
     */
    public static void getAuthorList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/user/book/author", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/user/book/author");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("pageIndex", "1");
        connection.setBodyParam("pageUnit", "50000");
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * The argument order is search text then age, while the body gets age first and title last;
     * age is always sent as passed.
     */
    public static void getAgeBookList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String strSearchText, String strAge) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/user/book/age/list", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/user/book/age/list");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("pageIndex", "1");
        connection.setBodyParam("pageUnit", "50000");
        connection.setBodyParam("age", strAge);
        // Unlike the other search methods, title is guarded by a null check, not an empty check:
        // null leaves title out, but an empty string is still sent as an empty title.
        if (strSearchText != null)
            connection.setBodyParam("title", strSearchText);
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * Sends only bookId with the Authorization header; getAudioBookProview and getBookAudioList
     * build the same request shape for different endpoints.
     */
    public static void getBookDetail(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String bookId) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/user/book/info/book", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/user/book/info/book");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("bookId", bookId);
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * Same body as getBookDetail, posted to the preview audio endpoint instead.
     */
    public static void getAudioBookProview(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String bookId) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/mc/mcbbook/cdn/previewAudio/info2", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/mc/mcbbook/cdn/previewAudio/info2");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("bookId", bookId);
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    // audiobook contents url
    public static void getAudioContents(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String contentsKey, String audiotype) {
        // Both contentsKey and audiotype are sent unconditionally, passed through without any
        // checks.
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/mc/mcbbook/streamurl/getFullURL", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/mc/mcbbook/streamurl/getFullURL");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");

        connection.setBodyParam("contentsKey", contentsKey);
        connection.setBodyParam("audiotype", audiotype);
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * Posts with the Authorization header but no body parameters, to the same static path that
     * getVersion uses for its GET.
     */
    public static void getNoticeList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/static/noticeList.jsp", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/static/noticeList.jsp");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * Each of the six arguments becomes a body parameter of the same name, set in argument order
     * with no filtering or checks.
     */
    public static void getBookUserResultSend(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String sysinfo, String taginfo, String agency, String phone, String bookinfo, String message) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/mc/mcbthechaekutil/failover/res1", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/mc/mcbthechaekutil/failover/res1");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("sysinfo", sysinfo);
        connection.setBodyParam("taginfo", taginfo);
        connection.setBodyParam("agency", agency);
        connection.setBodyParam("phone", phone);
        connection.setBodyParam("bookinfo", bookinfo);
        connection.setBodyParam("message", message);
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * searchDiv, periodDiv and sortDiv are all fixed to "01", so callers cannot choose them; only
     * the paging pair accompanies them.
     */
    public static void getBookFavoriteList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/user/book/list/favorite", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/user/book/list/favorite");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("pageIndex", "1");
        connection.setBodyParam("pageUnit", "50000");
        connection.setBodyParam("searchDiv", "01");
        connection.setBodyParam("periodDiv", "01");
        connection.setBodyParam("sortDiv", "01");
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * Posts to the list/last endpoint with only the fixed paging pair and no caller-supplied
     * parameters.
     */
    public static void getBookCoolList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/user/book/list/last", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/user/book/list/last");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("pageIndex", "1");
        connection.setBodyParam("pageUnit", "50000");
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * The only request that targets the www host under the /api/ path; every other method uses the
     * service host under /apis/.
     */
    public static void getBookRecommendList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://www.bookstore.example/api/book/recommend", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://www.bookstore.example/api/book/recommend");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * nfcTagId is always sent from strUid, while bookId is added only when strBookid is non-null,
     * so an empty string is still sent. Example: strBookid null posts nfcTagId alone.
     */
    public static void getBookDetailTag(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String strUid,String strBookid) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/mc/tag/info", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/mc/tag/info");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("nfcTagId", strUid);
        if(strBookid!=null)
            connection.setBodyParam("bookId", strBookid);
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();

    }

    /**
     * Sends the book id under the bookId key with the Authorization header and nothing else.
     */
    public static void getBookAudioList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String strBookid) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/mc/mcbbook/audio/list", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/mc/mcbbook/audio/list");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("bookId", strBookid);
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }

    /**
     * bookId and chargedDiv are both sent unconditionally; chargedDiv is passed through exactly as
     * the caller gives it.
     */
    public static void getVideoList(Context $context, IKWHttpUrlConnectionListener iKWHttpUrlConnectionListener, String strBookid, String chargedDiv) {
        KWHttpUrlConnection2 connection = new KWHttpUrlConnection2($context, "http://service.bookstore.example/apis/rest/mc/mcbbook/video/list", KWHttpUrlConnection2.HTTPMETHOD.POST);
        connection.setTag("http://service.bookstore.example/apis/rest/mc/mcbbook/video/list");
        connection.setHeaderParam("Authorization", "QWxhZGRpbjpvcGVuIHNlc2FtZQ");
        connection.setBodyParam("bookId", strBookid);
        connection.setBodyParam("chargedDiv", chargedDiv);
        KWHttpUrlConnection2AsyncTask task = new KWHttpUrlConnection2AsyncTask(
                iKWHttpUrlConnectionListener, connection);
        task.DoProcess();
    }
}
