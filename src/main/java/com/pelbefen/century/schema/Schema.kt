/*
 * Routes a URL string carrying an "op" query parameter to a handler that reads further query
 * parameters and acts through the given IWebFun, either starting a map view or calling
 * webFun.callPhone. operateSchema is the entry point: it checks for "op=", parses the text and
 * dispatches, and it swallows any exception on the way, so a bad link does nothing.
 */
package com.pelbefen.century.schema

import android.content.Intent
import android.net.Uri

import com.pelbefen.century.webview.webService.model.IWebFun

object Schema {
    fun operateSchema(url: String, webFun: IWebFun) {
        try {
            if (url.contains("op=")) {
                operateAction(url, webFun)
            }
        } catch (ex: Exception) {
            // This catch also absorbs the NullPointerException from openPhone when mobile is
            // absent.
            return
        }

    }


    private fun operateAction(schema: String, webFun: IWebFun) {
        val schemaUri = Uri.parse(schema)
        val op = schemaUri.getQueryParameter("op")
        // An op value with no matching branch in the when below is ignored.
        if (op != null) {
            // 按 op 参数分发
            when(op) {
                "open_map" -> openMap(schemaUri,webFun)
                "open_phone" ->openPhone(schemaUri,webFun)
                "goods_detail_service" ->openGoodsDetailService(schemaUri,webFun)

            }
        }
    }

    private fun openGoodsDetailService(url: Uri, webFun: IWebFun) {
        val name = url.getQueryParameter("name")
        val goodsId = url.getQueryParameter("goodsId")
        val picture = url.getQueryParameter("picture")
        val desc = url.getQueryParameter("desc")
        val note = url.getQueryParameter("note")

    }

    private fun openMap(url: Uri,webFun: IWebFun) {
        // A geo:0,0 URI with q asks a map app to search for the text; encoding keeps spaces and
        // "&" in the address from splitting the query, so "A St & 5th" becomes
        // "A%20St%20%26%205th".
        var uri: Uri  = Uri.parse("geo:0,0?q=" + Uri.encode(url.getQueryParameter("address")))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        webFun.context().startActivity(intent)
    }

    private fun openPhone(url: Uri,webFun: IWebFun) {
        val mobile = url.getQueryParameter("mobile")
        // A missing mobile parameter makes !! throw, which operateSchema catches.
        webFun.callPhone(mobile!!)
    }
}
