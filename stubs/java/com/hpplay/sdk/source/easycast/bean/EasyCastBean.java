// Stand-in for the hpplay screen casting SDK's easycast.bean.EasyCastBean, which no registry serves:
// what is being cast.
package com.hpplay.sdk.source.easycast.bean;

public class EasyCastBean {
}
