/*
 * Downloads news articles and their images so they can be read offline, using the app's external
 * cache directory. offLine fetches a page, rewrites each img src to a bare file name, saves the
 * page as <n_id>.html in the "offline" folder, and stores every image beside it under that same
 * name, so the saved page resolves its images locally. hasOffLine and getOffLineLink look up the
 * same path later. offLineCustomColumns collects the news lists for the saved column ids. Failures
 * are reported as OFFLINE_DOWNLOAD_NETERRO broadcasts, not exceptions. The rest are helpers to
 * size or delete folders, check storage, load bitmaps and save avatars.
 */
package com.dalridor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.dalridor.APIBean.News;
import com.dalridor.APIBean.NewsListBean;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 离线相关工具类
 *
 * @package com.dalridor.utils
 * @fileName OfflineUtils.java
 */
public class OfflineUtils {

    /**
     * getImgList puts this in front of image paths once their leading "../../../" is removed,
     * which gives the absolute download URL.
     */
    public static String OFFLINE_IMG_HOST = "http://www.news-site.example/";// 新闻图片地址头

    /**
     * The action strings below are broadcast Intent actions; only the network-error one is sent in
     * this class.
     */
    public static String OFFLINE_DOWNLOAD = "com.dalridor.offline";// 下载广播

    public static String OFFLINE_DOWNLOAD_OVER = "com.dalridor.offline.over";// 下载完成广播

    public static String OFFLINE_DOWNLOAD_NETERRO = "com.dalridor.offline.neterro";// 下载网络错误广播

    public static String OFFLINE_DOWNLOAD_INDEXERRO = "com.dalridor.offline.indexerro";// 下载首页列表错误广播

    /**
     * 判断是否需要离线
     *
     * @param n_id
     * @param context
     * @return true则不需要
     */
    public static boolean hasOffLine(String n_id, Context context) {
        // Returns true when the page is already saved, so callers skip the download. saveHtml
        // deletes a file that failed to write, so a partial write does not count as saved.
        String dir = context.getExternalCacheDir().toString() + File.separator + "offline" + File.separator;
        File f = new File(dir + n_id + ".html");
        return f.exists();
    }

    /**
     * 获得离线内容访问地址
     *
     * @param n_id
     * @param context
     * @return
     */
    public static String getOffLineLink(String n_id, Context context) {
        String link = "file://" + context.getExternalCacheDir().toString() + File.separator + "offline" + File.separator + n_id + ".html";
        return link;
    }

    /**
     * 离线功能实现
     */
    public static void offLine(String n_id, String url, String indexImageUrl, Context context) {
        // 判断是否需要离线
        if (!hasOffLine(n_id, context)) {
            // 处理离线内容
            String html = getHtml(url, context);

            // The network getHtml returns "" on any failure, so a failed fetch saves nothing and
            // leaves hasOffLine false, which lets a later call try again.
            if (html != null && html.length() != 0) {
                System.out.println(html);
                // The rewritten copy is what gets saved; it only changes src values, so the page
                // is otherwise kept as fetched.
                String myhtml = OfflineUtils.getHtml(html, "img[src]");
                // 保存html
                saveHtml(n_id, myhtml, context);
                // 保存内容图
                saveIndexImages(indexImageUrl, context);

                // 获得图片地址
                ArrayList<String> imgs = getImgList(html);
                // 保存图片
                for (int i = 0; i < imgs.size(); i++) {
                    // Image URLs come from the original html, not myhtml, because the rewrite
                    // dropped the relative paths needed to build them. getImgName gives the same
                    // name that the rewrite put into the page, so the saved page finds the file.
                    String name = OfflineUtils.getImgName(imgs.get(i));
                    // dirType 0 makes loadImageFromUrl look for an existing copy in the offline
                    // folder and return null without downloading when one is there. saveImages
                    // then skips the write because the file exists.
                    Bitmap b = loadImageFromUrl(imgs.get(i), 0, context);
                    OfflineUtils.saveImages(name, b, context);
                }
            }
        }
    }

    /**
     * 获得自定义的栏目离线消息中新闻列表集合
     *
     * @param context
     * @return
     */
    public static ArrayList<News> offLineCustomColumns(Context context) {
        ArrayList<String> customColumns = new ArrayList<String>();

        // Column ids used when the user has saved no custom column choice.
        String[] localCloumnsIds = { "3", "7", "28", "13", "16", "25", "22", "19" };
        // 从sp获得本地保存的栏目id
        String name = "columns";
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String custom_ids = sp.getString("custom_ids", "");

        String custom_names = sp.getString("custom_names", "");

        // The default list is used when either stored value is empty, so custom_names only decides
        // whether custom_ids is used.
        if (custom_ids.equals("") || custom_names.equals("")) {// 默认
            for (int i = 0; i < localCloumnsIds.length; i++) {
                customColumns.add(localCloumnsIds[i]);
            }
        } else {
            // custom_ids is a comma-separated list, e.g. "3,7" gives the columns "3" and "7". Each
            // id is passed to getOffLineNews as a separate request.
            String[] _custom_ids = custom_ids.split(",");

            for (int i = 0; i < _custom_ids.length; i++) {
                customColumns.add(_custom_ids[i]);
            }

        }

        // 获取首页新闻列表
        ArrayList<News> offLineDatas = new ArrayList<News>();
        for (int i = 0; i < customColumns.size(); i++) {
            // Lists are concatenated in column order. A column whose request fails or returns
            // nothing adds no items.
            offLineDatas.addAll(getOffLineNews(customColumns.get(i), context));
        }

        return offLineDatas;
    }

    /**
     * 获取html正文
     *
     * @param urlString
     * @param context
     * @return
     */
    public static String getHtml(String urlString, Context context) {
        try {

            // Reads the whole response body line by line with the platform default charset. The
            // stream is closed only on the success path.
            StringBuffer html = new StringBuffer();
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 打开
            // 输入流
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader br = new BufferedReader(isr);

            String temp;
            while ((temp = br.readLine()) != null) {
                // readLine drops the line break, which scripts' line comments and pre text need.
                html.append(temp).append("\n");
            }
            br.close();
            isr.close();
            return html.toString();
        } catch (Exception e) {
            // Any failure, including a malformed URL, is reported as a network-error broadcast and
            // turned into "", which offLine treats as nothing to save.
            context.sendBroadcast(new Intent(OFFLINE_DOWNLOAD_NETERRO));// 发送html下载网络错误广播
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获得需要的 正文转化为换地址的格式html
     *
     * @param html
     * @param key
     * @return
     */
    public static String getHtml(String html, String key) {
        // key is a jsoup CSS query, such as "img[src]". Each matched src is replaced by its last
        // path segment everywhere in the raw text, not only inside that tag. For example,
        // "../../../upload/a.jpg" becomes "a.jpg".
        String needHtml = html;
        Document doc = Jsoup.parse(html);
        // 获得需要的
        Elements elements = doc.select(key);
        Log.e("GETNEEDS", "GET");
        for (Element element : elements) {
            String reltiveSrc = element.attr("src");
            Log.e("GETNEEDS_reltiveSrc", reltiveSrc);
            String srcName = OfflineUtils.getImgName(reltiveSrc);
            Log.e("GETNEEDS_srcName", srcName);

            // Uses String.replace on the raw html rather than editing the parsed DOM, so the
            // markup is returned as received except for these substrings.
            needHtml = needHtml.replace(reltiveSrc, srcName);
        }
        return needHtml;
    }

    /**
     * 获得图片列表
     *
     * @param html
     * @return
     */
    public static ArrayList<String> getImgList(String html) {
        ArrayList<String> imgs = new ArrayList<String>();
        Document doc = Jsoup.parse(html);
        // 获得需要的
        Elements elements = doc.select("img[src]");
        Log.e("GETNEEDS", "GET");
        for (Element element : elements) {
            String reltiveSrc = element.attr("src");
            // Example: src "../../../upload/a.jpg" becomes OFFLINE_IMG_HOST + "upload/a.jpg". Srcs
            // without that prefix are appended to the host unchanged.
            String url = OFFLINE_IMG_HOST + reltiveSrc.replace("../../../", "");
            Log.e("GETNEEDS_reltiveSrc", reltiveSrc);
            Log.e("GETNEEDS_url", url);
            imgs.add(url);
        }
        return imgs;
    }

    /**
     * 保存html正文，以文件名保存在本地
     *
     * @param fileName
     * @param fileContent
     */
    public static void saveHtml(String fileName, String fileContent, Context context) {
        // Creates the offline folder on first use.
        String dir = context.getExternalCacheDir().toString() + File.separator + "offline" + File.separator;
        if (!new File(dir).exists()) {
            new File(dir).mkdirs();
        }
        try {
            String path = dir + fileName + ".html";
            // An existing page is never overwritten, so the first saved copy of an id stays until
            // the folder is deleted. Append mode has no effect because the file is new.
            if (!new File(path).exists()) {
                FileOutputStream outStream = new FileOutputStream(path, true);
                OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
                writer.write(fileContent);
                writer.flush();
                writer.close();
                outStream.close();
            }
        } catch (Exception e) {
            Log.e("m", "file write error");
            // Removes a partly written file so hasOffLine does not report a broken page as saved.
            String path = dir + fileName + ".html";
            if (new File(path).exists()) {
                new File(path).delete();
            }

        }
    }

    /**
     * 保存图片到本地
     *
     * @param name
     * @param b
     */
    public static void saveImages(String name, Bitmap b, Context context) {
        String dir = context.getExternalCacheDir().toString() + File.separator + "offline" + File.separator;
        if (!new File(dir).exists()) {
            new File(dir).mkdirs();
        }
        String path = dir + name;

        try {
            File bitmapFile = new File(path);
            // Existing images are kept, and images shared by several pages are stored once. PNG is
            // lossless, so the quality argument of 100 has no effect.
            if (!bitmapFile.isDirectory() && !bitmapFile.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(bitmapFile);
                    b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Deletes a partial image on failure so a later run writes it again.
                    if (bitmapFile.exists()) {
                        bitmapFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从网络加载图片
     *
     * @param url 网络地址
     * @param dirType 0正文图片，1首页列表图
     * @return
     */
    public static Bitmap loadImageFromUrl(String url, int dirType, Context context) {
        URL connectUrl;
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            connectUrl = new URL(url);
            String name = getImgName(url);
            String dir = context.getExternalCacheDir().toString() + File.separator + "offline" + File.separator;
            // dirType 0 checks the offline folder where article images go. Any other value checks
            // the cache root where saveIndexImages stores list thumbnails.
            if (dirType == 0) {

                dir = context.getExternalCacheDir().toString() + File.separator + "offline" + File.separator;
            } else {

                dir = context.getExternalCacheDir() + File.separator;
            }
            String path = dir + name;
            File bitmapfFile = new File(path);
            // If the file is already cached, nothing is downloaded and null is returned. Callers
            // then skip saving because they check existence too.
            if (bitmapfFile.isDirectory() || bitmapfFile.exists()) {
                return bitmap;
            }
            inputStream = (InputStream) connectUrl.getContent();

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            // Only I/O errors are broadcast; a malformed URL is just logged.
            context.sendBroadcast(new Intent(OFFLINE_DOWNLOAD_NETERRO));// 发送图片下载网络错误广播
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * 保存新闻首页图片资源
     *
     * @param imageUrl
     * @param context
     */
    public static void saveIndexImages(String imageUrl, Context context) {
        // List thumbnails go in the cache root, not in the offline folder, named by the last path
        // segment of the URL.
        String cachePath = context.getExternalCacheDir().toString() + File.separator;
        File dir = new File(cachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Articles without a list image are skipped, but the cache folder has already been
        // created.
        if (imageUrl == null || imageUrl.length() == 0) {
            return;
        }
        Bitmap bitmap = loadImageFromUrl(imageUrl, 1, context);
        // Uses the same naming rule as getImgName, so it matches the path loadImageFromUrl checked
        // with dirType 1.
        File bitmapFile = new File(cachePath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1));

        if (!bitmapFile.isDirectory() && !bitmapFile.exists()) {

            try {

                FileOutputStream fos = new FileOutputStream(bitmapFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.close();

            } catch (Exception e) {

                e.printStackTrace();
                if (bitmapFile.exists()) {

                    bitmapFile.delete();
                }
            }
        }
    }

    /**
     * 获取offLineDatas
     *
     * @param id
     * @return
     */
    static ArrayList<News> getOffLineNews(String id, final Context context) {

        ArrayList<News> datas = new ArrayList<News>();

        // A failed request is reported through the fail listener as a network-error broadcast.
        NewsListBean newsListBean = APIBusiness.getNewsList(id, new ApiRequset.FailListener() {
            @Override
            public void fail() {
                context.sendBroadcast(new Intent(OFFLINE_DOWNLOAD_NETERRO));// 发送网络错误广播

            }
        });
        // A null bean or an empty list gives an empty result, so offLineCustomColumns can always
        // call addAll.
        if (newsListBean == null || newsListBean.getNewList().size() == 0) {
            return datas;
        }
        ArrayList<News> newss = newsListBean.getNewList();
        // Copies the items into a new list that the caller owns.
        for (int i = 0; i < newss.size(); i++) {
            datas.add(newss.get(i));
        }
        return datas;
    }

    /**
     * 获取img名称
     *
     * @param url
     * @return
     */
    public static String getImgName(String url) {
        // Takes the text after the last "/". With no slash, lastIndexOf gives -1, so the whole
        // string is returned. For example, "a/b/c.png" gives "c.png" and "c.png" stays "c.png".
        String srcName = url.substring(url.lastIndexOf("/") + 1);

        return srcName;
    }

    /**
     * 取得文件夹大小
     *
     * @param f
     * @return 返回字节B
     * @throws Exception
     */
    static public long getFileSize(File f) throws Exception {
        // Adds file lengths recursively, so nested folders count toward the total. f must be a
        // listable directory.
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 删除文件夹
     *
     * @param folderPath String 文件夹路径
     */
    public static void delFolder(String folderPath) {
        try {
            // File.delete only removes an empty folder, so the contents have to be deleted first.
            delAllFile(folderPath); // 删除完里面所有内容
            String filePath = folderPath;
            filePath = filePath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            System.out.println("删除文件夹操作出错");
            e.printStackTrace();
        }
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    public static void delAllFile(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        // Deletes files directly and goes into subfolders depth-first before removing each one. A
        // path that does not exist, or is not a folder, is ignored.
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the caller's path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
            }
        }
    }

    /**
     * 判断SD卡是否可用
     *
     * @return
     */
    public static boolean isSDcardAble() {
        // True only when external storage is mounted read-write.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 从网络加载图片
     *
     * @param url 网络地址
     * @return
     */
    public static Bitmap loadImageFromUrl(String url) {
        URL connectUrl;
        InputStream inputStream = null;
        try {
            connectUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
            connection.setDoInput(true);
            inputStream = connection.getInputStream();
        } catch (Exception e1) {
            Log.e("BitmapLoader", "loadImageFromUrl error:" + e1.getMessage());
        }

        // ARGB_4444 uses two bytes per pixel instead of four, so quality is lower but memory use
        // is smaller. Setting outWidth and outHeight does not resize the result.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.outHeight = 70;
        option.outWidth = 70;
        option.inJustDecodeBounds = false;
        option.inPreferredConfig = Bitmap.Config.ARGB_4444;
        option.inPurgeable = true;
        option.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, option);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 保存头像到SD卡
     *
     * @param name
     * @param bitmap
     * @return 返回保存地址
     */
    public static String SDcardString(String name, Bitmap bitmap, Context context) {
        // Without mounted storage, nothing is written and the " " sentinel is returned.
        if (isSDcardAble()) {
            String dir = context.getExternalCacheDir().toString() + File.separator + "headimage" + File.separator;
            if (!new File(dir).exists()) {
                new File(dir).mkdirs();
            }

            // Using the MD5 of name gives a fixed, filesystem-safe file name per name. An existing
            // file for the same name is overwritten, because this method does not check whether it
            // exists.
            String imageName = StringUtils.MD5(name) + ".jpeg";
            String path = dir + imageName;
            try {
                File bitmapFile = new File(path);
                try {
                    FileOutputStream fos = new FileOutputStream(bitmapFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // Returns the absolute path only after the JPEG is fully written. Any failure
                    // removes the partial file and leads to the " " return below.
                    return path;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bitmapFile.exists()) {
                        bitmapFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A single space, not null or "", marks failure, so callers must compare with " ".
        return " ";
    }

}
