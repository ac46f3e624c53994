/*
 * Shows one of two help pages in a WebView, chosen by the integer "type" argument. Type 0 loads a
 * customer FAQ written as an inline HTML string. Type 1 loads a three-step ordering guide whose
 * pictures are PNG files read from the ZSFMall folder on external storage. The title bar text is
 * set to match the page, and all content is built once in onCreateView.
 */
package com.zenrenor.mall.fragment.info;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrenor.mall.R;
import com.zenrenor.mall.fragment.BaseFragment;

import java.io.File;

public class OrderQuestionFragment extends BaseFragment {
	
	private WebView webView;
	private ImageView backButton;
	private TextView titleName;
	
	/**
	 * Left empty because this screen reacts to no handler messages.
	 */
	@Override
	protected void handleMessageUpdate(Message msg) {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentview = inflater.inflate(R.layout.fragment_order_question,container, false);
		
		// getArguments() must be non-null. A Bundle without "type" falls back to 0, the FAQ page.
		// Any value other than 0 or 1 matches no case, which leaves the title as laid out and the
		// WebView blank.
		int type = getArguments().getInt("type", 0);
		
		webView = (WebView)contentview.findViewById(R.id.text1);
		backButton = (ImageView)contentview.findViewById(R.id.back_button);
		titleName = (TextView)contentview.findViewById(R.id.title_name);
		
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Popping the back stack keeps the activity open when this fragment was pushed
				// over another. With an empty stack, popping would do nothing, so the activity is
				// finished instead.
				if(getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0){
					getActivity().getSupportFragmentManager().popBackStack();
				}else{
					getActivity().finish();
				}
			}
			
		});
		switch (type) {
		
		case 0:
			titleName.setText("新手指南");
			// Self-contained markup with inline styles, plus a viewport tag that fixes the scale
			// to the device width and disables zooming.
			String guideHtml="<!DOCTYPE html>\n" + 
					"<html>\n" + 
					"\n" + 
					"\t<head>\n" + 
					"\t\t<meta charset=\"utf-8\" />\n" + 
					"\t\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n" + 
					"\t\t<title>疑问解答</title>\n" + 
					"\t</head>\n" + 
					"\t<body>\n" + 
					"\t\t<div style=\"padding: 5px;font-family: Microsoft YaHei;font-size: 14px;color: #333;\">\n" + 
					"\t\t\t<p style=\"color: #F25463;\">新手指南--客户疑问解答：</p>\n" + 
					"\t\t\t<p style=\"font-weight: 600;margin-top: 10px;\">1.您们现在可以配送哪些小区呢？</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;公司目前只针对航空港片区的蓝光圣菲TOWN城、宗申流溪丽园、利通上优水岸、弗客城、空港晶座、韩国城、巴黎都市、和贵久居福、警馨苑、温哥华南区、新航印象、翰林南城、加贝书香尚品、成都新天地。后期将会扩展到新的片区，敬请期待！</p>\n" + 
					"\t\t\t<p style=\"font-weight: 600;margin-top: 10px;\">2.您们的营业时间是多久呢？</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;您好，配送时间为8:30-21:30。 为保证品质（ 蔬菜、肉类）20:00后就不再配送了，请谅解！</p>\n" + 
					"\t\t\t<p style=\"font-weight: 600;margin-top: 10px;\">3.真蔬服支持在线支付和货到付款吗？</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;尊敬的真蔬服用户，为了保证客户的利益我们目前只支持货到付款（包含支付宝、微信当面付）,敬请谅解！</p>\n" + 
					"\t\t\t<p style=\"font-weight: 600;margin-top: 10px;\">4.你们的送货时间是多久？</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;您好，当您下单选择及时配送时，从下单开始计算最晚不会超过90分钟，我们会尽快为您送到的。</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;您也可以提前选择预约时间配送，我们会根据您的预约时间，准点送到。</p>\n" + 
					"\t\t\t<p style=\"font-weight: 600;margin-top: 10px;\">5.订购产品是否收取配送费用？</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;由于我们的宗旨就是您的佣人真蔬服，您的舒心和满意是我们最好的回报，所以产品的配送都是不收取任何费用的。</p>\n" + 
					"\t\t\t<p style=\"font-weight: 600;margin-top: 10px;\">6.有多少钱起送吗？</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;您好，目前是1元就可以起送的。</p>\n" + 
					"\t\t\t<p style=\"font-weight: 600;margin-top: 10px;\">7.什么情况可以申请能退货换货？</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;真蔬服是一个保证产品品质的公司，绝不允许出现变质过期产品，如有产品质量问题，或者配送产品与您所需不符时，均可要求退款退货.收到产品后如果发现产品漏发，破损及错配等情况，请当场告知配送人员，并拍照留存，与客服及时沟通，经过核实后当日给您办理退货</p>\n" + 
					"\t\t\t<p style=\"font-weight: 600;margin-top: 10px;\">8.为什么送到的产品的斤两和金额与我订购的时候不一样？</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;由于生鲜产品大小不一，会出现一定的误差，所以以实际称重为准。我们会尽量控制误差的范围，请您谅解！</p>\n" + 
					"\t\t\t<p style=\"font-weight: 600;margin-top: 10px;\">9.申请退货后，退款怎么退回呢？退款要多久？</p>\n" + 
					"\t\t\t<p>&nbsp;&nbsp;&nbsp;&nbsp;申请退货后，我们的工作人员会及时与您联系，并上门为您退款致以诚挚的道歉，退款时间最长不超过24小时</p>\n" + 
					"\t\t</div>\n" + 
					"\t</body>\n" + 
					"\n" + 
					"</html>";
			
			// With a null base URL there is no origin against which to resolve relative links. The
			// explicit "utf-8" encoding lets the Chinese text render correctly.
			webView.loadDataWithBaseURL(null, guideHtml, "text/html", "utf-8", null);
			break;
		
		case 1:
			titleName.setText("下单流程");
			
			File imageFile1 = new File(Environment.getExternalStorageDirectory().getPath()+"/ZSFMall/image1.png");
			String imagePath1 = imageFile1.getPath();
			
			File imageFile2 = new File(Environment.getExternalStorageDirectory().getPath()+"/ZSFMall/image2.png");
			String imagePath2 = imageFile2.getPath();
			
			File imageFile3 = new File(Environment.getExternalStorageDirectory().getPath()+"/ZSFMall/image3.png");
			String imagePath3 = imageFile3.getPath();
			
			Log.e("test" , "file1="+imagePath1);
			
			String flowHtml="<!DOCTYPE html>\n" + 
					"<html>\n" + 
					"\n" + 
					"\t<head>\n" + 
					"\t\t<meta charset=\"utf-8\" />\n" + 
					"\t\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n" + 
					"\t\t<title>下单流程</title>\n" + 
					"\t</head>\n" + 
					"\n" + 
					"\t<body>\n" + 
					"\t\t<div style=\"padding: 5px;font-family: Microsoft YaHei;font-size: 14px;color: #333;\">\n"+
					"\t\t\t<p style=\"color: #DC2523;\">真蔬服轻松三步，服务送到家：</p>\n" + 
					"\t\t\t<p style=\"color: #DC2523;\"> 一、点：</p><p style=\"padding-left: 27px;\">点击加入购物车，选购您需要的商品。</p>\n" + 
					"\t\t\t<p style=\"text-align:center;\"><img src=\"file://"+imagePath1+"\" style=\"width: 70%;\" /><i></i></p>\n" + 
					"\t\t\t<p style=\"color: #DC2523;\">二、选：</p><p style=\"padding-left: 27px;\">勾选商品，选择数量，然后 去结算</p>\n" + 
					"\t\t\t<p style=\"text-align:center;\"><img src=\"file://"+imagePath2+"\" style=\"width: 70%;\" /><i></i></p>\n" + 
					"\t\t\t<p style=\"color: #DC2523;\">三、定：</p><p style=\"padding-left: 27px;\">确定您的订单信息，确认订单</p>\n" + 
					"\t\t\t<p style=\"text-align:center;\"><img src=\"file://"+imagePath3+"\" style=\"width: 70%;\" /><i></i></p>\n" + 
					"\t\t\t<p>然后就可以等待配送小哥给您送到家门口啦！</p>\n"+
					"\t\t</div>\n" + 
					"\t</body>\n" + 
					"\n" + 
					"</html>";
			// The null base URL does not matter here because every image src is an absolute file
			// URL.
			webView.loadDataWithBaseURL(null, flowHtml, "text/html", "utf-8", null);
			break;
		}
		
		
		return contentview;
	}
}
