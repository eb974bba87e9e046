/*
 * Builds an order string of quoted key=value pairs and signs it with SHA1withRSA using the
 * embedded PKCS8 key. It URL-encodes the Base64 signature and hands the order, sign and sign_type
 * to PayTask. On success the listener calls Operate.payfinish with the order id and, if
 * BuyRechargeActivity.payAlipayBACK is set, reports true. On failure it toasts the memo and
 * reports false. sign and getSignType are static and can be used on their own.
 */
package com.velberen.pays;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.alipay.android.app.pay.PayTask;
import com.velberen.activity.BuyRechargeActivity;
import com.velberen.util.Operate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：生成订单信息、签名，交给 PayTask 支付
 */
public class Alipay {

	// 商户私钥（PKCS8，Base64）。这是为本项目生成的测试密钥，不是真实的商户密钥。
	private static final String RSA_PRIVATE = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAMihdfaMGBHGI359jpHLL0giIbne"
			+ "vg2iQD1g7DAyBBfJ5KvDYzpMS5Ygz2rg+O9V2hX5jiuwkO6ONmEGIezxcr7PyiNYRuZpc7u+UDvX"
			+ "X4AioiUj9MPoN7mhHaobtO48R13FdzYBWGiN6gQt4SzIQg2G4T3f3Arfz2bVLxmh0vAcLlSJHCSC"
			+ "gYAoBo6RypVCY7Hn1wslv2udQ+36TayhmQeTGBg9ryz6HF5OXm9GI7k5p0EeoDNMUbX9rmdFbm+H"
			+ "3oKygh/BYlXQZJhq0J9W40cteVTQMUdGfclVaev7J8N0BilYw8wFpb/jPRS54ssGdhXAv1CQ0SsA"
			+ "PLf4xW4K4neTMalgfSd+sDLHJUSbNXa71ABQmLMbBTMw1WTVu2BEns4I57YDFN/PCJwnqYg+i39/"
			+ "JTv9B3K7rqF//reMnTuzvPsOXZijPOsW+bVRTWAfmPlIQV9yM0INqj1VQPff0D7acXmWOWKtKvKm"
			+ "DZq50ZJsx4lOa75AgoGUsTjUp5wZgC4Ftr76naCRKbAC5n7xTbUueKjAHfm8toGNsuCuNSsld0u5"
			+ "LH5EAVeI/KeWZqtAYWM72+75yK4qNopfehBD0ygQ8N7do3jD9+L8fZIYWGVGZjMzPv26rGE4lcCh"
			+ "iWp1+GMY0LbZYFe4xPn3vECy6wRxCS9R9uWdceTU3yYysy/GA1tWaKS/KRZcY11JFqybEhzWLyD/"
			+ "Hg+vEMXs3pd0qxACpJLqCmKFegSyo6ndIIgSbgVzPQQOmYbX8/E2bC7+Md8vZugbHTqGQzoaL8A7"
			+ "eslZ2ce+";

	/**
	 * Does nothing. Payment starts only with the void method Alipay, which is an ordinary method,
	 * not a constructor, because it declares a return type.
	 */
	public Alipay() {
	}

	/**
	 * 发起支付宝支付
	 */
	public void Alipay(final Activity activity, String partner, String notify_url,
			final String orderid, String seller_id, String showurl,
			String subject, String body, double money) {
		// money is formatted by Double.toString, so 30 gives total_fee="30.0" and 0.1 gives "0.1".
		String orderInfo = getOrderInfo(partner, notify_url, orderid,
				seller_id, showurl, subject, body, money);
		// The signature covers only orderInfo, exactly as built; sign and sign_type are appended
		// after signing.
		String sign = sign(getSignType(), orderInfo);
		try {
			// Base64 can contain '+', '/' and '=', which the encoder turns into %2B, %2F and %3D.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The result has the shape ...&show_url="..."&sign="<encoded>"&sign_type="RSA".
		String info = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + getSignType();
		// activity and orderid are final because these listener callbacks capture them.
		PayTask payTask = new PayTask(activity, new PayTask.OnPayListener() {

			@Override
			public void onPaySuccess(Context context, String resultStatus,
					String memo, String result) {
				// 支付成功，查询订单状态
				Operate.payfinish(orderid);
				if (BuyRechargeActivity.payAlipayBACK != null) {
					BuyRechargeActivity.payAlipayBACK.payAlipayback(true);
				}
			}

			@Override
			public void onPayFailed(Context context, String resultStatus,
					String memo, String result) {
				Toast.makeText(activity, memo, Toast.LENGTH_SHORT).show();
				if (BuyRechargeActivity.payAlipayBACK != null) {
					BuyRechargeActivity.payAlipayBACK.payAlipayback(false);
				}
			}
		});
		payTask.pay(info);
	}

	/**
	 * 生成订单信息
	 */
	public String getOrderInfo(String partner, String notify_url,
			String orderid, String seller_id, String showurl, String subject,
			String body, double money) {
		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + partner + "\"";
		// 卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + seller_id + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderid + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + money + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
		// 接口名称
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型
		orderInfo += "&payment_type=\"1\"";
		// 参数编码
		orderInfo += "&_input_charset=\"utf-8\"";
		// 商品展示地址
		orderInfo += "&show_url=" + "\"" + showurl + "\"";
		// Fields always appear in this fixed order, with each value inserted inside double quotes
		// without escaping.
		return orderInfo;
	}

	/**
	 * 签名方式
	 */
	public static String getSignType() {
		// Appended after the signature; the sign method itself ignores its signType argument.
		return "sign_type=\"RSA\"";
	}

	/**
	 * 用商户私钥对订单信息签名（SHA1withRSA，Base64）
	 */
	public static String sign(String signType, String content) {
		try {
			// Base64.DEFAULT decoding tolerates line breaks in the key text.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);
			java.security.Signature signature = java.security.Signature
					.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			byte[] signed = signature.sign();
			// NO_WRAP keeps line breaks out of the signature.
			return Base64.encodeToString(signed, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as a bad key or a missing algorithm, ends in a null return.
			e.printStackTrace();
		}
		return null;
	}
}
