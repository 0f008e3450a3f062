/*
 * Loads an ambush's detail through one DataInvoker and turns each answer into one of two view
 * calls, both made on the main thread. After destory, the invoker drops its callback, so the view
 * hears nothing more.
 */
package com.ixnevex.interactsdk.presenter;

import android.content.Context;

import com.ixnevex.appfactory.utils.DataInvoker;
import com.ixnevex.interactsdk.model.AmbushDetail;
import com.ixnevex.interactsdk.ui.iview.InteractDataIView;
import com.ixnevex.model.interfaces.DataInvokeCallBack;
import com.ixnevex.model.news.BaseMessageReciver;

import org.json.JSONObject;

/**
 * Loads an ambush's detail from the server: the view shows it, or hears that there is none.
 */
public class InteractDataPresenter {
	private final DataInvoker dataInvoker;

	public InteractDataPresenter(Context context, final InteractDataIView view) {
		dataInvoker = new DataInvoker(new DataInvokeCallBack<BaseMessageReciver>() {
			@Override
			public void success(BaseMessageReciver result) {
				// A true state with no "data" object still counts as no interact, and so does any
				// fault, such as a failed connection or an answer that is not JSON.
				JSONObject data = result.orginData.optJSONObject("data");
				if (result.state && data != null)
					view.showInteractData(new AmbushDetail(data.toString()));
				else
					view.noInteract();
			}

			@Override
			public void fault(Object data) {
				view.noInteract();
			}
		});
	}

	public void loadAmbushDetailData(String id) {
		dataInvoker.post("ambush", "id", id);
	}

	public void destory() {
		dataInvoker.destory();
	}
}
