package pts.lianshangpintai.data;

/**
 * The answer to a posted comment.
 */
public class NewsCommentBean extends PdcCollectBean {
}
