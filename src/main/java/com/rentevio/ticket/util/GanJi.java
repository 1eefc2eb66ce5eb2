/*
 * Scrapes one search result page for a subscription's route and date into Ticket objects tagged
 * with Const.GANJI. The GET URL is built from the subscription's city segment, the URL-encoded
 * from and to stations, and the date with its dashes removed. jsoup downloads the page with a 5000
 * ms timeout, and each div.list_cont block becomes one ticket. Any exception, whether a timeout or
 * unexpected markup, is logged and the tickets parsed before it are returned.
 */
package com.rentevio.ticket.util;

import android.util.Log;

import com.rentevio.ticket.model.Subscribe;
import com.rentevio.ticket.model.Ticket;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GanJi {
	private static final String TAG = "GanJi";

	public static List<Ticket> parser(Subscribe subscribe) {
		ArrayList<Ticket> tickets = new ArrayList<Ticket>();
		
		try {
			// http://wap.ganji.cn/beijing/piao/?from=%E5%8C%97%E4%BA%AC&to=%E5%85%B0%E5%B7%9E&fc=20111114
			String url = String.format("http://wap.ganji.cn/%s/piao/?from=%s&to=%s&fc=%s", 
					subscribe.getGanjiStation(),
					URLEncoder.encode(subscribe.getFrom()),
					URLEncoder.encode(subscribe.getTo()),
					subscribe.getDate().replace("-", ""));
			
			Log.i("--ganji-url--", url);
			Document doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (X11; Linux i686) AppleWebKit/535.2 (KHTML, like Gecko) Ubuntu/10.04 Chromium/15.0.874.106 Chrome/15.0.874.106 Safari/535.2").timeout(5000).get();
			
			Elements list_cont = doc.select("div.list_cont");
			int size = list_cont.size();
			for (int i=0; i<size; i++) {
				Element element = list_cont.get(i);
				Element link = element.getElementsByTag("a").first();
				String link_href = link.attr("href");
				String link_text = link.text();
				Element f_c = element.select("p.f_c").first();
				String sub_title = f_c.text();
				
				// The id is path segment 5 of the link before any query string; for
				// /x/y/z/w/123?k=v that is 123, because the leading slash makes segment 0 empty. A
				// shorter path throws and ends the loop through the catch.
				String id = link_href.split("\\?")[0].split("\\/")[5];

				Ticket ticket = new Ticket(Long.parseLong(id), subscribe.getId());
				// strip the list number prefix from the title
				if (i<9) {
					ticket.setTitle(link_text.substring(2));	
				} else {
					ticket.setTitle(link_text.substring(3));
				}
				ticket.setSubTitle(sub_title);
				ticket.setComeFrom(Const.GANJI);
				ticket.setDetailLink(link_href);
				
				tickets.add(ticket);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}
		
		return tickets;
	}
}
