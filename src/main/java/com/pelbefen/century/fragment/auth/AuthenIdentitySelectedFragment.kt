/*
 * Lets the user pick an identity type to authenticate as. Each of three clickable views opens
 * AuthenticateActivity with its own type string, for scholar, internal staff or agent.
 */
package com.pelbefen.century.fragment.auth

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.activity.AuthenticateActivity
import com.pelbefen.century.base.BaseFragment

class AuthenIdentitySelectedFragment : BaseFragment() {


      companion object {
            @JvmStatic
            fun newInstance(): AuthenIdentitySelectedFragment {
                  val fragment = AuthenIdentitySelectedFragment()
                  val args = Bundle()
                  // The Bundle is empty, so arguments is non-null but carries no values.
                  fragment.arguments = args
                  return fragment
            }
      }

      override fun initView(savedInstanceState: Bundle?) {
            viewHelper?.setClick(R.id.scholar ){ // 学员
                // context!! throws if the click arrives after the fragment has been detached.
                AuthenticateActivity.openToType(context!!, "authenticate_identity_scholar")
            }

            viewHelper?.setClick(R.id.internal_staff ){  // 内部工作
                AuthenticateActivity.openToType(context!!, "authenticate_identity_internal_staff")
            }

            viewHelper?.setClick(R.id.agent ){  // 学管代理
                AuthenticateActivity.openToType(context!!, "authenticate_identity_agent")
            }
      }

      /**
       * Nothing to set up here; the click handlers are bound in initView.
       */
      override fun init(savedInstanceState: Bundle?) {
      }

      override fun getLayoutId(): Int {
            return R.layout.fragment_authen_identity
      }
}
