/*
 * Holds a merchant profile mapped from JSON by Gson. The empty-string and zero defaults remain
 * when a member is absent from the reply.
 */
package com.pingan.user.dto;

import java.io.Serializable;

public class AgencyDto implements Serializable {
    public String logo = "";
    public String agencyName = "";
    public String linkman = "";
    public String agencyAddr = "";
    public String phoneNumber = "";
    public Float grade = 0f;
    public Integer commentTotal = 0;
}
