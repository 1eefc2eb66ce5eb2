/*
 * Stand-in for the two listing sites (wap.ganji.cn and wap.58.com), which can't be had here. It
 * holds listings that a test or the launcher adds, and answers each site's search with the
 * listings of that site whose route and date match, in the page layout that the app's parser of
 * that site reads. The listings are kept in the system properties, so every class loader of the
 * JVM sees the same ones.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Listings {
	public static final String GANJI = "wap.ganji.cn";
	public static final String TONGCHENG = "wap.58.com";

	/** Each site's station code of a few cities: city, ganji's code, 58's code. */
	private static final String[][] STATIONS = {
		{ "北京", "bj", "bj" }, { "保定", "baoding", "bd" }, { "上海", "sh", "sh" },
		{ "广州", "gz", "gz" }, { "西安", "xa", "xa" }, { "兰州", "lz", "lz" } };

	/** A listing: site, from city, to city, date (yyyy-MM-dd), title, sub title. */
	@SuppressWarnings("unchecked")
	private static List<String[]> listings() {
		System.getProperties().putIfAbsent("standin.listings", new CopyOnWriteArrayList<String[]>());
		return (List<String[]>) System.getProperties().get("standin.listings");
	}

	/** Adds a listing and returns its number. 58's titles are five words, sub titles two. */
	public static long add(String site, String from, String to, String date, String title, String sub_title) {
		List<String[]> listings = listings();
		synchronized (listings) {
			listings.add(new String[] { site, from, to, date, title, sub_title });
			return 1000 + listings.size() - 1;
		}
	}

	private static String station(String city, int site) {
		for (String[] station : STATIONS) {
			if (station[0].equals(city)) {
				return station[site];
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** GET /<station>/piao/?from=..&to=..&fc=yyyyMMdd */
	static void ganji(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandIns.params(exchange, StandIns.body(exchange));
		String station = exchange.getRequestURI().getPath().split("/")[1];
		StringBuilder page = new StringBuilder("<html><body><div class=\"top\">赶集网 火车票</div>");
		List<String[]> listings = listings();
		int n = 0;
		for (int i = 0; i < listings.size(); i++) {
			String[] l = listings.get(i);
			if (l[0].equals(GANJI) && l[1].equals(params.get("from")) && l[2].equals(params.get("to"))
					&& l[3].replace("-", "").equals(params.get("fc")) && station.equals(station(l[1], 1))) {
				page.append("<div class=\"list_cont\"><a href=\"http://wap.ganji.cn/").append(station)
						.append("/piao/").append(1000 + i).append("/?from=list\">").append(++n).append('.')
						.append(escape(l[4])).append("</a><p class=\"f_c\">").append(escape(l[5])).append("</p></div>");
			}
		}
		StandIns.send(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
	}

	/** POST /search.do with domain, cid, StartStation, EndStation, StartTime (yyyyMMdd00) */
	static void tongcheng(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandIns.params(exchange, StandIns.body(exchange));
		StringBuilder page = new StringBuilder("<html><body><div class=\"head\">"
				+ "<div>58同城</div><div>火车票</div><div>" + escape(params.getOrDefault("StartStation", ""))
				+ "</div><div>搜索</div><div class=\"sub-list\">分类</div><div class=\"bg1\">筛选</div>"
				+ "<div class=\"bg\">结果</div>");
		List<String[]> listings = listings();
		int n = 0;
		for (int i = 0; i < listings.size(); i++) {
			String[] l = listings.get(i);
			if (l[0].equals(TONGCHENG) && l[1].equals(params.get("StartStation")) && l[2].equals(params.get("EndStation"))
					&& (l[3].replace("-", "") + "00").equals(params.get("StartTime"))
					&& station(l[1], 2) != null && station(l[1], 2).equals(params.get("domain"))) {
				page.append("<div>").append(++n).append(". <a href=\"/").append(params.get("domain")).append('/')
						.append(1000 + i).append(".shtml\">").append(escape(l[4])).append("</a> <br/>")
						.append(escape(l[5])).append("</div>");
			}
		}
		page.append("<div class=\"pages\">1</div><div class=\"pager\">下一页</div><div class=\"footer\">58.com</div>"
				+ "<p>客服</p></div></body></html>");
		StandIns.send(exchange, 200, "text/html; charset=utf-8", page.toString());
	}
}
