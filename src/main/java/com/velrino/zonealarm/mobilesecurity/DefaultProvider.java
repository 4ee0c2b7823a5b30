package com.velrino.zonealarm.mobilesecurity;

import com.velrino.zonealarm.mobilesecurity.provider.BaseProvider;

/**
 * Provider that uses the defaults of {@link BaseProvider}.
 */
public class DefaultProvider extends BaseProvider {
}
