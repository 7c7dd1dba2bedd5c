/*
 * Decides which splash image to show from a server JSON entry and keeps that image in the app's
 * cache directory. loadSplashImage checks the "Y" use flag and the date window, then either
 * returns a cached bitmap whose file name contains the last path segment of defaultPath or starts
 * an ImageDownloadTask that writes the image to the cache for a later launch. It also stores
 * defaultPath, imagePath and both dates in the "SPLASH" preferences, whether or not the window
 * applied.
 */
package kr.telnevel.mall.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SplashImageLoader
{
    public final Context context;

    //-----------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------init
    public SplashImageLoader(Context context)
    {

        this.context = context;
    }

    //-----------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------methods
    public static Bitmap loadSplashImage(SplashImageLoader helper, JSONObject splashInfo)
    {
        Bitmap splashImg = null;
        try
        {
            String defaultImageURL = splashInfo.getString("defaultPath");
            // getString throws JSONException when "imagePath" is absent, so the method then
            // returns null before anything is downloaded or saved.
            splashInfo.getString("imagePath");
            String APP_USE_FLAG_YN = splashInfo.getString("appUseFlagYN");

            if (APP_USE_FLAG_YN.equals("Y") && isWithinPeriod(splashInfo))
            {
                String fileName = "";
                if (defaultImageURL != null)
                    fileName = defaultImageURL.substring( defaultImageURL.lastIndexOf('/')+1, defaultImageURL.length() );

                //firstly, try to find cached image
                splashImg = helper.findCachedImage(fileName);

                //secondly, try to download image, if there is no chached one
                if (splashImg == null)
                    helper.new ImageDownloadTask().execute(defaultImageURL);
            }

            try
            {
                //save default image URL
                SharedPreferences.Editor editor = helper.context.getSharedPreferences("SPLASH", Context.MODE_PRIVATE).edit();
                editor.putString("defaultImg", splashInfo.getString("defaultPath"));
                editor.commit();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            helper.saveSplashPrefs(splashInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return splashImg;
    }

    /**
     * Both strings are parsed as yyyyMMddHHmmss. The current time must be strictly after fromDate
     * and not after toDate, so an instant equal to fromDate fails while one equal to toDate
     * passes. An unparsable string throws ParseException, which loadSplashImage catches.
     */
    public static Boolean isWithinPeriod(JSONObject splashInfo) throws ParseException, JSONException
    {
        String APP_USE_FROM_DT = splashInfo.getString("fromDate");
        String APP_USE_TO_DT = splashInfo.getString("toDate");

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date currentDate = new Date(System.currentTimeMillis());
        Date fromDate = dateFormat.parse(APP_USE_FROM_DT);
        Date toDate = dateFormat.parse(APP_USE_TO_DT);

        Boolean isSatisfiedFromCondition = currentDate.after(fromDate);
        Boolean isSatisfiedToCondition = currentDate.after(toDate);
        return (isSatisfiedFromCondition && !isSatisfiedToCondition);
    }

    /**
     * Decodes every file in the cache directory whose name contains targetFileName and keeps the
     * last match in listing order. It returns null when nothing matches or the match cannot be
     * decoded. An empty name matches every file.
     */
    public final Bitmap findCachedImage(final String targetFileName)
    {
        Bitmap cachedImage = null;
        File imgPath = new File(context.getCacheDir().toString());
        File fileList[] = imgPath.listFiles();
        for ( File file : fileList )
        {
            if (file.getName().contains(targetFileName))
            {
                String imagePath = file.getName();
                cachedImage = BitmapFactory.decodeFile(context.getCacheDir()+"/"+imagePath);
            }
        }

        return cachedImage;
    }

    /**
     * All three keys are read before commit, so a missing key throws before anything is written
     * and the stored values stay as they were.
     */
    public final void saveSplashPrefs(JSONObject splashInfo)
    {
        try
        {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("SPLASH", Context.MODE_PRIVATE).edit();
            editor.putString("splashImg", splashInfo.getString("imagePath"));
            editor.putString("fromStr", splashInfo.getString("fromDate"));
            editor.putString("toStr", splashInfo.getString("toDate"));
            editor.commit();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------------callback hellpers
    public interface JsonCallback
    {
        void handleResponse(JSONObject response);
    }

    //-----------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------classes
    public interface ImageCallback
    {
        void onSplashImage(Bitmap image);
    }

    /**
     * Downloads the image at the first parameter and decodes it. When decoding succeeds, it writes
     * the image as a quality-100 PNG into the cache directory under the URL's last path segment,
     * which findCachedImage later matches. The bitmap is returned and kept in the field, or null
     * on failure.
     */
    public final class ImageDownloadTask extends AsyncTask<String, String, Bitmap> {

        public Bitmap bitmap;

        @Override
        public final Bitmap doInBackground(String... params) {
            try {
                String url = params[0];
                URL urls = new URL(url);
                InputStream in = (InputStream)urls.getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                String fileName = "";
                if (url != null)
                    fileName = url.substring( url.lastIndexOf('/') + 1, url.length() );

                // create a file to write bitmap data
                File cacheDir = context.getCacheDir();

                if (bitmap != null)
                {
                    try
                    {
                        File file = new File(cacheDir, fileName);
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }
}
