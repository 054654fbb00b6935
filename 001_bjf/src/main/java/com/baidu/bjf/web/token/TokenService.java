package com.baidu.bjf.web.token;

/**
 * 创建token的服务类，用于防止表单重复提交
 */
public interface TokenService {
    /**
     * 服务的主要方法，创建一个新的token并返回
     */
    public String newToken();

    /**
     * validate该token是不是还有效
     */
    public boolean validateToken(String token);

}
