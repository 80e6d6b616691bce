/*
 * Success flag of a change request. In the tests, false also means nothing of the change was
 * applied.
 */
package com.zenridor.docstore.common.api;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ApiResult {
    public boolean ok;

    public ApiResult() {
    }

    public ApiResult(boolean ok) {
        this.ok = ok;
    }
}
