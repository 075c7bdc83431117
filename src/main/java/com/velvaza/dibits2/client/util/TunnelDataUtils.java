/*
 * Splits responses that open with a tunnel-data section and forwards that section to one static
 * handler shared by all callers; setTunnelDataHandler replaces it, and a null handler makes
 * pushTunnelDatas do nothing.
 */
package com.velvaza.dibits2.client.util;

import java.util.Map;

public class TunnelDataUtils {
	protected static final String TUNNEL_DATA_START_FLAG = "{\"tunnelDatas\":";
	protected static final String BADGE_PROGRESS_MID_FLAG = ",\"original\":";

	public static abstract class AbstractTunnelDataHandler implements TunnelDataHandler {
		public void handle(String tunnelDatas) {
		}

		public abstract void handle(Map<String, Object> dataMap);
	}

	public interface TunnelDataHandler {
		public void handle(String tunnelDatas);
	}

	/**
	 * Its String overload is the empty one inherited from the abstract class, so data pushed to
	 * this default handler is dropped.
	 */
	protected static TunnelDataHandler handler = new AbstractTunnelDataHandler() {
		@Override
		public void handle(Map<String, Object> dataMap) {
			System.out.println(dataMap);
		}
	};

	public static void setTunnelDataHandler(TunnelDataHandler handler) {
		TunnelDataUtils.handler = handler;
	}

	public static boolean isSetHandler() {
		return handler != null;
	}

	/**
	 * Returns {body, tunnel}: for {"tunnelDatas":[1],"original":{"a":2}} that is {"a":2} and [1],
	 * the final character being cut off as the closing brace. Any other input stays in datas[0]
	 * with datas[1] null.
	 */
	protected static String[] parseTunnelDatas(String json) {
		String[] datas = new String[2];
		datas[0] = json;
		if (null != json && json.trim().length() > 0
				&& json.startsWith(TUNNEL_DATA_START_FLAG)) {
			final int sepPos = json.indexOf(BADGE_PROGRESS_MID_FLAG, TUNNEL_DATA_START_FLAG.length());
			datas[0] = json.substring(sepPos + BADGE_PROGRESS_MID_FLAG.length(), json.length() - 1);
			datas[1] = json.substring(TUNNEL_DATA_START_FLAG.length(), sepPos);
		}
		return datas;
	}

	protected static void pushTunnelDatas(String tunnelDatas) {
		if (null != handler && null != tunnelDatas) {
			handler.handle(tunnelDatas);
		}
	}
}
