package pts.lianshangpintai.namespace;

import java.util.List;

import pts.lianshangpintai.data.OptionPartnerItemBean;

// SKELETON: compiles only; the launcher comes under issue 5.
public class MainActivity extends BaseFragmentActivity {

	public static String home_title;
	public static String main_type;
	public List<OptionPartnerItemBean> list_option_partner;
	public ChangeButtonBackground changeButtonBackground;

	public void showFragmentByType(String type) {
	}

	public interface ChangeButtonBackground {
		void changeButtonBackground(int index);
	}
}
