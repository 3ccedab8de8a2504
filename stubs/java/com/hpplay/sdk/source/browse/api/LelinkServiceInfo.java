// Stand-in for the hpplay screen casting SDK's browse.api.LelinkServiceInfo, which no registry serves:
// a found cast receiver; this stand-in finds none.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
}
