package ringtone.app.shared.ads;

/**
 * Where the house ads come from and where their events go: the publisher's server by default; a run
 * or a test sets them to point at another server.
 */
public class AdEndpoints {
    public static String adsListUrl = "https://apps-publisher.example/application/ads_list";
    public static String adEventUrl = "https://apps-publisher.example/application/ad_event";
}
