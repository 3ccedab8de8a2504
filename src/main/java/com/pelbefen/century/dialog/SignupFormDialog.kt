/*
 * Shows a bottom-sheet sign-up form for company name, name, duty and phone. The form is pre-filled
 * from the FormInfoModel passed in, falling back to the stored user info for name and phone. It
 * validates the fields and posts them to "advisory/form/add". The duty is picked in a
 * DutySelectedWindow and comes back as a PassEvent. The request result arrives on the EventBus as
 * a ConsultationFormModel or a RetTypes.Error, and is matched against mCall before the dialog
 * closes.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.model.ConsultationFormModel
import com.pelbefen.century.model.FormInfoModel
import com.pelbefen.century.model.PassEvent
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.popwindow.DutySelectedWindow
import com.pelbefen.century.popwindow.dutyList
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.TimeUtil
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SignupFormDialog : BaseDialog() {
    /**
     * Argument fields filled from the bundle in initView: mResId must be non-empty for submit to
     * send anything, qrImage feeds the service dialog and title is sent as sharePath.
     */
    private var mResId: String? = ""
    private var qrImage: String? = ""
    private var title: String? = ""
    private var mFormInfoModel: FormInfoModel? = null
    private var businessNameEtView: EditText? = null
    private var nameEtView: EditText? = null
    private var phoneEtView: EditText? = null
    private var dutyTvView: TextView? = null
    private var submitTvView: TextView? = null
    private var serviceTvView: TextView? = null
    /**
     * Index of the chosen duty in dutyList, -1 while nothing matches; it is handed to each new
     * DutySelectedWindow and replaced by every PassEvent.
     */
    private var dutyPosition = -1

    private var liveServiceDialog: LiveServiceDialog? = null
    private var dutySelectedWindow: DutySelectedWindow? = null


    companion object {

        const val KEY_RESOURCE_ID = "res_id"
        const val KEY_QR_CODE = "qr_image"
        const val KEY_TITLE = "title"
        const val KEY_FORM_INFO = "form_info"

        /**
         * Packs all four values into arguments, which initView reads back when the dialog builds
         * its views.
         */
        @JvmStatic
        fun newInstance(
            resourceId: String,
            title: String,
            qrImage: String,
            formInfoModel: FormInfoModel
        ): SignupFormDialog {
            val dialog = SignupFormDialog()
            val bundle = Bundle()
            bundle.putString(KEY_RESOURCE_ID, resourceId)
            bundle.putString(KEY_QR_CODE, qrImage)
            bundle.putString(KEY_TITLE, title)
            bundle.putSerializable(KEY_FORM_INFO, formInfoModel)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun initView() {
        // Registers before anything can open the duty window or start a request, so PassEvent and
        // response events reach the subscribers below.
        register_bus()
        val bundle = arguments
        if (bundle != null) {
            mResId = bundle.getString(KEY_RESOURCE_ID)
            qrImage = bundle.getString(KEY_QR_CODE)
            title = bundle.getString(KEY_TITLE)
            // The unchecked cast relies on the bundle holding a FormInfoModel, which newInstance
            // always stores since its parameter is non-null.
            mFormInfoModel = bundle.getSerializable(KEY_FORM_INFO) as FormInfoModel
        }
        businessNameEtView = mHelper.getView(R.id.business_name_et) as EditText
        nameEtView = mHelper.getView(R.id.name_et) as EditText
        phoneEtView = mHelper.getView(R.id.phone_et) as EditText
        dutyTvView = mHelper.getView(R.id.duty_tv) as TextView
        submitTvView = mHelper.getView(R.id.now_submit) as TextView
        serviceTvView = mHelper.getView(R.id.customer_service) as TextView

        // Must run after the view lookups above, because initData writes into those views and
        // reads the duty text back.
        initData()
        dutyTvView?.setOnClickListener {
            // A fresh window is built on every click with the current dutyPosition, so it reflects
            // the latest PassEvent selection.
            dutySelectedWindow = DutySelectedWindow(context!!, dutyPosition)
            if (dutySelectedWindow?.isShowing!!.not()) {
                dutySelectedWindow?.show(dutyTvView!!)
            }
        }
        submitTvView?.setOnClickListener {
            // Field checks run before the phone check, so only the first failing rule shows a
            // toast and nothing is sent.
            if (isValid()) {
                if (isValidPhone()) {
                    submit()
                }
            }
        }

        serviceTvView?.setOnClickListener {
            // Created once on first click and reused afterwards; show is skipped while it is
            // already visible.
            if (liveServiceDialog == null) {
                liveServiceDialog = LiveServiceDialog.newInstance(qrImage ?: "")
            }
            if (liveServiceDialog?.isShow()!!.not()) {
                liveServiceDialog?.show(activity)
            }
        }
    }


    override fun windowHeight(): Int {
        // Takes 70% of the screen height, e.g. a 2000 px screen gives 1400.
        return (DeviceUtil.getScreenHeight(context) * 0.7).toInt()
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_sign_up_form
    }

    override fun getDialogTag(): String {
        return SignupFormDialog::class.java.simpleName
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    private fun initData() {
        val userInfo = FunctionHelper.getUserInfo()
        // Form values win over user info for name and phone; company name and duty keep the
        // layout's default text when the model's value is empty.
        if (mFormInfoModel != null) {
            mFormInfoModel?.apply {


                if (!TextUtils.isEmpty(companyName)) {
                    businessNameEtView?.setText(companyName)
                }
                if (!TextUtils.isEmpty(name)) {
                    nameEtView?.setText(name)
                } else {
                    nameEtView?.setText(userInfo.realName)
                }
                if (!TextUtils.isEmpty(duty)) {
                    dutyTvView?.text = duty
                }
                if (!TextUtils.isEmpty(phone)) {
                    phoneEtView?.setText(phone)
                } else {
                    phoneEtView?.setText(userInfo.phone)
                }
            }
        }

        // Recovers the index from the shown text; placeholder or unknown text is not in dutyList,
        // so dutyPosition stays -1.
        val currentDuty = dutyTvView?.text.toString()
        if (!TextUtils.isEmpty(currentDuty) && dutyList.contains(currentDuty)) {
            dutyPosition = dutyList.indexOf(currentDuty)
        }
    }

    fun submit() {

        // Falls back to 0 when no user id is stored.
        val userId = AndroidKit.getIntPreference("user_id", 0)

        if (!TextUtils.isEmpty(mResId)) {
            val params = HashMap<String, Any>()

            params["id"] = mResId!!
            params["companyName"] = businessNameEtView?.text.toString()
            params["name"] = nameEtView?.text.toString()
            params["duty"] = dutyTvView?.text.toString()
            params["phone"] = phoneEtView?.text.toString()
            // The share URL depends on the host: one host gets the fixed H5 base plus a slash,
            // every other host gets the customer H5 base plus "liveInfo/" and the resource id.
            var baseUrl: String = if (Urls.host_url().contains("c.app.example")) {
                Urls.BASE_URL_H5_HASHTAG_NO_SLASH + "/"
            } else {
                Urls.BASE_URL_H5_CUST + "liveInfo/" + mResId
            }
            params["sharePathUrl"] =
                baseUrl
            params["type"] = 1
            params["sharePath"] = title ?: ""
            params["userId"] = userId
            val createTime = TimeUtil.getDate(Date().time, "yyyy-MM-dd HH:mm:ss")
            params["createTime"] = createTime
            // The call is kept in mCall so that the two handleProtocol subscribers can tell this
            // request's result from others on the bus.
            mCall = Requestor.Media
                .submitConsultationForm(
                    "advisory/form/add",
                    params
                )
        } else {
            // Without a resource id no request is made, and only a toast is shown.
            ToastEx.show("传参不合法")
        }
    }

    fun isValid(): Boolean {
        val companyName = businessNameEtView?.text.toString().trim()
        val name = nameEtView?.text.toString().trim()
        val duty = dutyTvView?.text.toString().trim()


        if (TextUtils.isEmpty(companyName)) {
            ToastEx.show("公司名称不能为空")
            return false
        }

        if (TextUtils.isEmpty(name)) {
            ToastEx.show("名字不能为空")
            return false
        }

        // The placeholder prompt counts as an empty duty, so the user has to pick a real one.
        if (TextUtils.isEmpty(duty) || (duty == resources.getString(R.string.please_select_your_duty))) {
            ToastEx.show("职务不能为空")
            return false
        }



        return true
    }


    fun isValidPhone(): Boolean {
        val phone = phoneEtView?.text.toString().trim()

        if (TextUtils.isEmpty(phone)) {
            ToastEx.show("手机号不能为空！")
            return false
        }

        // Only exactly 11 characters pass, e.g. 11 returns true, 12 shows the too-long toast, and
        // 5 shows the invalid toast; 0 is caught above.
        if (phone.length !in 1..10) {
            if (phone.length > 11) {
                ToastEx.show("手机号不能超过11位哦！")
                return false
            } else {
                return true
            }
        } else {
            ToastEx.show("手机号无效!")
            return false
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: ConsultationFormModel) {
        // Ignores results for other calls, and clearing mCall stops a second delivery from being
        // handled.
        if (model.needHandle(mCall)) {
            mCall = null
            ToastEx.show(resources.getString(R.string.success_submit))
            dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // A matching error also closes the dialog after showing the server message, so the user
        // re-opens it to retry.
        if (error.needHandle(mCall)) {
            mCall = null
            ToastEx.show(error.getErrorMsg())
            dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PassEvent) {
        // Keeps the index and the visible text in step, so a later window opens on the same choice
        // and isValid sees the picked duty.
        dutyPosition = event.position
        if (dutyTvView != null) dutyTvView!!.text = event.name//根据点击的内容来设置文字
        if (dutySelectedWindow?.isShowing!!) {
            if (dutySelectedWindow != null) dutySelectedWindow!!.dismiss()
        }
    }


}
