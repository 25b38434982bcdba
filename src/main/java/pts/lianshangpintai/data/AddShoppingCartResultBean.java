package pts.lianshangpintai.data;

/**
 * The answer to adding a product to the cart.
 */
public class AddShoppingCartResultBean extends PdcCollectBean {
}
