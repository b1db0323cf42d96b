/*
 * Process-wide holder for data the app loads (news, app record, means), for ad unit ids and for a
 * readiness flag. It also has two helpers: today's date string and a lookup from country code to
 * flag drawable. Fields are plain public state shared through getInstance, written by the setters
 * and read by the getters with no synchronization.
 */
package app.state;

import com.valtavo.planet.R;
import com.valtavo.planet.data.AppRecord;
import com.valtavo.planet.data.Mean;
import com.valtavo.planet.data.New;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AppState {

    /**
     * Uses double-checked locking. Because the field below is filled when the class loads, the
     * locked branch only runs if some code has set the public field to null. Volatile makes the
     * new instance visible to other threads.
     */
    public static AppState getInstance() {
        if (instance == null) {
            synchronized (AppState.class) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }

    public static volatile AppState instance = new AppState();

    public List<New> news;
    public AppRecord appRecord;
    public List<Mean> means;
    public String interstitialUnitId;
    public String pagedNativeUnitId;
    public String secondInterstitialUnitId;
    public String nativeUnitId;
    /**
     * Starts false and stays so until setReady(true) is called.
     */
    public boolean ready = false;



    public List<New> getNews() {
        return news;
    }

    public AppRecord getAppRecord() {
        return appRecord;
    }

    public List<Mean> getMeans() {
        return means;
    }

    public String getPagedNativeUnitId() {
        return pagedNativeUnitId;
    }

    public String getSecondInterstitialUnitId() {
        return secondInterstitialUnitId;
    }

    public String getToday() {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        // The result uses the default time zone and has the form year-month-day, with month and
        // day zero-padded.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }

    public String getInterstitialUnitId() {
        return interstitialUnitId;
    }

    public boolean isReady() {
        return ready;
    }

    public void setNews(List<New> news) {
        this.news = news;
    }

    public void setAppRecord(AppRecord appRecord) {
        this.appRecord = appRecord;
    }

    public void setMeans(List<Mean> means) {
        this.means = means;
    }

    public void setPagedNativeUnitId(String pagedNativeUnitId) {
        this.pagedNativeUnitId = pagedNativeUnitId;
    }

    public void setSecondInterstitialUnitId(String secondInterstitialUnitId) {
        this.secondInterstitialUnitId = secondInterstitialUnitId;
    }

    public void setNativeUnitId(String nativeUnitId) {
        this.nativeUnitId = nativeUnitId;
    }

    public void setInterstitialUnitId(String interstitialUnitId) {
        this.interstitialUnitId = interstitialUnitId;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getFlagResId(String code) {
        // Only all-upper or all-lower two-letter codes match, so "Us" or an unlisted code returns
        // -1. That is not a drawable id, and the caller must check for it. A null code makes the
        // switch throw NullPointerException.
        switch (code) {
            case "AU": case "au":
                return R.drawable.ic_au;
            case "CA": case "ca":
                return R.drawable.ic_ca;
            case "CH": case "ch":
                return R.drawable.ic_ch;
            case "DE": case "de":
                return R.drawable.ic_de;
            case "ES": case "es":
                return R.drawable.ic_es;
            case "FR": case "fr":
                return R.drawable.ic_fr;
            case "GB": case "gb":
                return R.drawable.ic_gb;
            case "IT": case "it":
                return R.drawable.ic_it;
            case "JP": case "jp":
                return R.drawable.ic_jp;
            case "KR": case "kr":
                return R.drawable.ic_kr;
            case "NL": case "nl":
                return R.drawable.ic_nl;
            case "PT": case "pt":
                return R.drawable.ic_pt;
            case "SG": case "sg":
                return R.drawable.ic_sg;
            case "US": case "us":
                return R.drawable.ic_us;
            default:
                return -1;
        }
    }

    /**
     * 广告key
     */
    public final String placeTimeKey = "adPlaceTime";
    public final String placeClickKey = "adPlaceClick";
    public final String placeShowKey = "adPlaceShow";

    /**
     * The three texts start empty rather than null, so callers can use them without a null check.
     */
    public String statusText = "";
    public String errorText = "";
    public String messageText = "";
    /**
     * Both timestamps start at 0 until assigned.
     */
    public long lastUpdateTime = 0;
    public long lastShowTime = 0;
}
