package pts.lianshangpintai.namespace;

// SKELETON: compiles only; the screen comes under its issue.
public class NewsTypeListSecActivity extends BaseActivity {
}
