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
    public String serverIp;
    public String serverName;
    public String serverCountry;
    public String countryCode;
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

    public String getServerName() {
        return serverName;
    }

    public String getServerCountry() {
        return serverCountry;
    }

    public String getToday() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getServerIp() {
        return serverIp;
    }

    /** Ad unit id of the paged native ad (AdHelper.loadSuc). */
    public String getSucId() {
        return serverName;
    }

    /** Ad unit id of the plain native ad (AdHelper.loadUnSuc). */
    public String getUnSucId() {
        return countryCode;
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

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerCountry(String serverCountry) {
        this.serverCountry = serverCountry;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getFlagResId(String code) {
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

    public String statusText = "";
    public String errorText = "";
    public String messageText = "";
    public long lastUpdateTime = 0;
    public long lastShowTime = 0;
}
