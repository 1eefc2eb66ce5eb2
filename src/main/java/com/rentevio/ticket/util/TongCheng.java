/*
 * Scrapes ticket search results for a subscription by posting a form with the city segment, from
 * and to stations, and the dash-free date plus "00". It then trims the page's div.head block down
 * to the result list. One Ticket is created for each remaining link, and titles and subtitles are
 * assigned by position from the block's space-split text. Any exception, such as a timeout after
 * 3000 ms or an index error on changed markup, is logged and the tickets built so far are
 * returned, possibly without titles.
 */
package com.rentevio.ticket.util;

import android.util.Log;

import com.rentevio.ticket.model.Subscribe;
import com.rentevio.ticket.model.Ticket;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TongCheng {
	private static final String TAG = "TongCheng";

	public static List<Ticket> parser(Subscribe subscribe) {
		ArrayList<Ticket> tickets = new ArrayList<Ticket>();
		
		try {
			// domain  cid=huochepiao StartStation=北京   EndStation=兰州     StartTime=201111190000
			String url = "http://wap.58.com/search.do";
			
			Log.i("--58-url--", url);
			Connection conn = Jsoup.connect(url)
				.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
				.header("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3")
				.header("Accept-Encoding", "gzip,deflate,sdch")
				.header("Cache-Control", "max-age=0")
				.header("Connection", "keep-alive")
				.header("Content-Type","application/x-www-form-urlencoded")
				.header("Cookie", "id58=<ID58>; myfeet_tooltip=end; huochepiao-warring=end; final_history=8028876061448%2C7997273237763%2C7996777348229%2C7996812096516%2C7996823163656; dq=2011113123499; ipcity=bj%7C%u5317%u4EAC; bj=20120101048; JSESSIONID=<JSESSIONID>; city=bj; 58home=bj; __utma=253535702.564863512.1316752925.1322754258.1322798935.7; __utmc=253535702; __utmz=253535702.1322475647.3.3.utmcsr=baidu|utmccn=(organic)|utmcmd=organic|utmctr=58tongcheng")
				.header("Host", "wap.58.com")
				.header("Origin", "http://wap.58.com")
				.header("Referer", "http://wap.58.com/bj_huochepiao/")
				.data("domain", subscribe.getTongchengStation())
				.data("cid", "huochepiao")
				.data("StartStation", subscribe.getFrom())
				.data("EndStation", subscribe.getTo())
				.data("StartTime", subscribe.getDate().replace("-", "")+"00")
				.userAgent("Mozilla/5.0 (X11; Linux i686) AppleWebKit/535.2 (KHTML, like Gecko) Ubuntu/10.04 Chromium/15.0.874.106 Chrome/15.0.874.106 Safari/535.2")
				.timeout(3000);
			// post() sends the fields set with data as a URL-encoded form body.
			Document doc = conn.post();
			
			// A page without div.head yields an empty list.
			Element div_head = doc.select("div.head").first();
			
			// strip everything but the ticket list
			if (div_head != null) {
				div_head.select("div.sub-list").remove();
				div_head.select("div.bg1").remove();
				div_head.select("div.pages").remove();
				// last() and the first() below assume a div.bg and a div.pager exist; without them
				// an exception ends parsing with an empty list.
				div_head.select("div.bg").last().remove();
				Element next = div_head.select("div.pager").first().nextElementSibling();
				while(next != null) {
					// The next sibling is captured before removal because a detached element no
					// longer has siblings.
					Element nextAfter = next.nextElementSibling();
					next.remove();
					next = nextAfter;
				}
				div_head.select("div.pager").remove();
				div_head.select("div.footer").remove();
				div_head.select("br").remove();
				
				// The list begins with div_head itself, so the first five removals detach it from
				// the page and drop some of its first descendants in document order; its remaining
				// subtree is still read below.
				Elements children = div_head.getAllElements();
				for (int i=0; i<children.size(); i++) {
					Element element = children.get(i);
					if (i<5) {
						element.remove();
					}
				}
				
				// Splitting on single spaces means the title and subtitle positions below hold
				// only if each field is one token.
				String[] temp_string = div_head.text().split(" ");
				
				Elements links = div_head.select("a");
				
				for (Element link : links) {
					String link_href = link.attr("href");
					// The id is segment 2 of the path before its first dot, so /a/123.html gives
					// 123, because the leading slash makes segment 0 empty.
					String id = link_href.split("\\.")[0].split("\\/")[2];
					Ticket ticket = new Ticket(Long.parseLong(id), subscribe.getId());
					ticket.setDetailLink("http://wap.58.com"+link_href);
					ticket.setComeFrom(Const.TONGCHENG);
					tickets.add(ticket);
				}
				
				// each entry: a number token, five title tokens, two sub title tokens
				ArrayList<String> titles = new ArrayList<String>();
				ArrayList<String> sub_titles = new ArrayList<String>();
				for (int i=0; i<temp_string.length; i++) {
					String string = temp_string[i];
					// A token of digits plus one character, such as "3." or "12.", starts an
					// entry; title and subtitle each end with a trailing space.
					if (string.matches("\\d+?.")) {
						String title = "";
						for (int j=1; j<=5; j++) {
							i++;
							title += temp_string[i]+" ";
						}
						titles.add(title);
						
						String sub_title = "";
						for (int j=6; j<=7; j++) {
							i++;
							sub_title += temp_string[i]+" ";
						}
						sub_titles.add(sub_title);
					}
				}
				
				int size = tickets.size();
				// Titles pair with links by index, so the i-th numbered entry is taken to belong
				// to the i-th link; with fewer entries than links get throws and later tickets
				// keep no title.
				for (int i=0; i<size; i++) {
					Ticket ticket = tickets.get(i);
					ticket.setTitle(titles.get(i));
					ticket.setSubTitle(sub_titles.get(i));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e.fillInStackTrace());
		}
		
		return tickets;
	}
}
