/*
 * Success and failure each deliver one string, such as a purchResult JSON.
 */
package com.renlarel.ageofidle;

// 游戏脚本实现此接口, 接收插件的结果
public interface MyPluginCallback {
    void onSuccess(String result);

    void onFailure(String result);
}
