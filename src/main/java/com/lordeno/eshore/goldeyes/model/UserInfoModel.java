package com.lordeno.eshore.goldeyes.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoModel implements Serializable {
    /**
     * Held in LoginResult, which is Serializable, so every field must stay Serializable. When
     * bLogined is false, resultCode and resultMsg give the reason.
     */
    private static final long serialVersionUID = 1L;

    // 用户手机号
    public String accNbr;

    // 登录是否成功
    public boolean bLogined;

    // 公司名称
    public String companyAccount;

    // 用户邮箱
    public String mail;

    // 登录不成功结果码
    public String resultCode;

    // 登录不成功信息
    public String resultMsg;

    // 签名
    public String signName;

    // 管理员
    public boolean stbAdmin;

    // 令牌
    public String tokenId;

    // 用户主键
    public String userAccountId;
    // 用户名
    public String userName;
    // 用户地址
    public String userAddress;


}
