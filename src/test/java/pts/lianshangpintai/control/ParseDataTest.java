/*
 * Runs ParseData's parsers on replies from the stub server, reached through post, and on
 * hand-written JSON. The tests pin down how fields come back: counts and ids as strings in the
 * type and shop beans, returns and rows as numbers in the product page. Refusals come back as a
 * bean with returns "0" and a message, or as null. Malformed input gives null, and an unreachable
 * server gives an empty string from GetDateFromHttp.
 */
package pts.lianshangpintai.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;

import pts.lianshangpintai.ServerTest;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcTypeItemBean;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.data.ShopNewDetailBean;

public class ParseDataTest extends ServerTest {

	@Test
	public void typesKeepTheirSubTypes() {
		List<PdcTypeItemBean> types = ParseData.parsePdcType(post(Interfaces.URL_PDCTYPE, ""));
		PdcTypeItemBean first = types.get(0);
		assertEquals("2", first.getNum());
		assertEquals(2, first.getList().size());
		assertEquals("11", first.getList().get(0).getId());
		// A type with no sub-types gets an empty list, not null.
		assertEquals(0, types.get(2).getList().size());
	}

	@Test
	public void shopDetailHasItsBannerAtOne() {
		ShopDetailBean shop = ParseData.parseShopDetail(post(Interfaces.URL_SHOPDETAIL, "&id=101"));
		assertEquals("20", shop.getLevel());
		// Index 1 of the image array holds the banner.
		assertEquals("http://shop.example/img/shop101_banner.png", shop.getImg()[1]);
	}

	@Test
	public void productPagesAreNumbers() {
		ShopNewDetailBean page = ParseData.parseShopNewDetail(post(Interfaces.URL_PDCLIST, "&page=0&pid=101&tid="));
		assertEquals(1, page.getReturns());
		assertEquals(2, page.getRows());
		assertEquals(2, page.getProductList().size());
		assertEquals(3, page.getCategoryList().size());
		// An unknown shop gives returns 0 rather than a null page.
		assertEquals(0, ParseData.parseShopNewDetail(post(Interfaces.URL_PDCLIST, "&page=0&pid=999")).getReturns());
	}

	@Test
	public void refusalCarriesItsMessage() {
		ShopDetailBean refused = ParseData.parseShopDetail(post(Interfaces.URL_SHOPDETAIL, "&id=999"));
		assertEquals("0", refused.getReturns());
		assertEquals("商家不存在", refused.getMessage());
		// This parser gives null for a refusal instead of a bean.
		assertNull(ParseData.parsePdcType(post(Interfaces.homeType, "&tid=999")));
	}

	@Test
	public void malformedJsonGivesNull() {
		assertNull(ParseData.parseHome("<html>"));
		assertNull(ParseData.parseShopList("{\"list\":\"x\"}"));
		assertNull(ParseData.parseShopNewDetail("{\"rows\":\"many\"}"));
		assertNull(ParseData.parseNewsType("[]"));
		// Missing fields don't fail parseShopDetail; the img array still comes through.
		assertArrayEquals(new String[] { "a", "b" }, ParseData.parseShopDetail("{\"img\":[\"a\",\"b\"]}").getImg());
	}

	@Test
	public void serverDownGivesEmptyText() throws Exception {
		// A port bound and then closed is very likely free, so connections to it are refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		String saved = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		try {
			// With the proxy pointed there the request fails, and post returns an empty string.
			assertEquals("", post(Interfaces.URL_HOME, "&time=0"));
		} finally {
			// Restored in finally so the later tests still reach the stub server.
			System.setProperty("http.proxyPort", saved);
		}
	}
}
