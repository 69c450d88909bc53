/*
 * Copies the two fields out of the map that payV2 returns. A null map leaves both null, which
 * TopUpActivity treats as not paid.
 */
package com.zenlevio.tumour.pay.zhifubao;

import java.util.Map;

/**
 * What Alipay's PayTask.payV2 answers: the result status ("9000" is paid) and the result text.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
