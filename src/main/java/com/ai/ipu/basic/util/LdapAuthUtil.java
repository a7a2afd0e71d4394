package com.ai.ipu.basic.util;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * LDAP认证工具.
 * 功能：用于进行OA用户认证.
 */
public class LdapAuthUtil {
    /**
     * The constant STR_ERROR_CAUSE.
     */
    private static final String STR_ERROR_CAUSE = ",cause:";
    /**
     * The constant LOGGER.
     */
    private final static ILogger LOGGER = IpuLoggerFactory.createLogger(LdapAuthUtil.class);
    /**
     * The constant IS_DEBUG.
     */
    private final static boolean IS_DEBUG = false;
    /**
     * The constant AI_URL.
     */
    private final static String AI_URL = "ldap://ldap.corp.example/";
    /**
     * The constant AI_FACTORY.
     */
    private final static String AI_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    /**
     * The constant AI_BASE_DN.
     */
    private final static String AI_BASE_DN = "DC=corp,DC=example";
    /**
     * The constant REFERRAL_FOLLOW.
     */
    private final static String REFERRAL_FOLLOW = "follow";
    /**
     * The constant AI_AUTH.
     */
    private final static String AI_AUTH = "simple";
    /**
     * The constant STR_AT.
     */
    private final static String STR_AT = "@";

    /**
     * Only static helpers are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private LdapAuthUtil() {
    }

    /**
     * 用户信息认证.
     * IsValide为true则认证通过
     *
     * @param ldapUrl the ldap url
     * @param baseDn  the base dn
     * @param factory the factory
     * @param auth    the auth
     * @param uid     the uid
     * @param passwd  the passwd
     * @return the boolean
     */
    public static boolean authenricate(String ldapUrl, String baseDn, String factory, String auth,
                                       String uid, String passwd) {
        LdapContext ctx = null;
        boolean isValide = true;
        long start = System.currentTimeMillis();

        try {
            // An empty uid or password makes createLdapInfo throw, and the generic catch below
            // turns that into false instead of an exception.
            Hashtable<String, String> env = createLdapInfo(ldapUrl, baseDn, factory, auth, uid, passwd);

            // The bind is done while the context is being built, and no search follows. A wrong
            // password surfaces here as AuthenticationException.
            ctx = new InitialLdapContext(env, null);

        } catch (AuthenticationException e) {
            isValide = false;
            LOGGER.error("公司OA认证失败:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
            return isValide;
        } catch (Exception e) {
            LOGGER.error("公司OA认证异常:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
            isValide = false;
        } finally {
            // ctx stays null when the bind failed, so close only runs after a successful bind. A
            // failed close is logged and does not change the result.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    LOGGER.error("error:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
                }
            }
        }
        return isValide;
    }

    /**
     * Gets oa info.
     *
     * @param ldapUrl the ldap url
     * @param baseDn  the base dn
     * @param factory the factory
     * @param auth    the auth
     * @param uid     the uid
     * @param passwd  the passwd
     * @return the oa info
     * @throws IpuException the ipu exception
     */
    public static Map<String, String> getOaInfo(String ldapUrl, String baseDn, String factory, String auth,
                                                String uid, String passwd) throws IpuException {
        boolean isValide = false;
        DirContext ctx = null;
        long start = System.currentTimeMillis();
        Map<String, String> result = new HashMap<String, String>();
        try {
            Hashtable<String, String> env = createLdapInfo(ldapUrl, baseDn, factory, auth, uid, passwd);

            // Once the constructor returns, the credentials were accepted, so isValide is set only
            // after this line.
            ctx = new InitialDirContext(env);

            isValide = true;
            result = getOaInfo(ctx, uid);
        } catch (AuthenticationException e) {
            LOGGER.error("公司OA认证失败:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
            throw new IpuException(e);
        } catch (NamingException e) {
            LOGGER.error("公司OA认证异常:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
            throw new IpuException(e);
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    LOGGER.error("error:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
                }
            }
            // This is written in finally, but on an exception the map is dropped along with the
            // thrown IpuException, so a returned map always carries valid=true.
            result.put("valid", String.valueOf(isValide));
        }
        return result;
    }

    /**
     * Create ldap info hashtable.
     *
     * @param ldapUrl the ldap url
     * @param baseDn  the base dn
     * @param factory the factory
     * @param auth    the auth
     * @param uid     the uid
     * @param passwd  the passwd
     * @return the hashtable
     * @throws IpuException the ipu exception
     */
    private static Hashtable<String, String> createLdapInfo(String ldapUrl, String baseDn, String factory, String auth,
                                                            String uid, String passwd) throws IpuException {
        if (StringUtil.isEmpty(uid)) {
            LOGGER.error("用户名为空!");
            throw new IpuException("用户名为空!");
        }
        if (StringUtil.isEmpty(passwd)) {
            LOGGER.error("用户密码为空!");
            throw new IpuException("用户密码为空!");
        }

        Hashtable<String, String> result = new Hashtable<String, String>();
        //FACTORY
        result.put(Context.INITIAL_CONTEXT_FACTORY, StringUtil.isEmpty(factory) ? AI_FACTORY : factory);
        //ldapurl
        result.put(Context.PROVIDER_URL,
                (StringUtil.isEmpty(ldapUrl) ? AI_URL : ldapUrl)
                        + (StringUtil.isEmpty(baseDn) ? AI_BASE_DN : baseDn)
        );
        //认证模式
        result.put(Context.SECURITY_AUTHENTICATION, StringUtil.isEmpty(auth) ? AI_AUTH : auth);
        // uid is passed to the bind as entered, including any @ suffix. Only the search below
        // strips it.
        result.put(Context.SECURITY_PRINCIPAL, uid);
        result.put(Context.SECURITY_CREDENTIALS, passwd);
        // With follow, JNDI chases referrals returned by the server instead of raising
        // ReferralException.
        result.put(Context.REFERRAL, REFERRAL_FOLLOW);
        return result;
    }

    /**
     * Gets oa info.
     *
     * @param ctx the ctx
     * @param uid the uid
     * @return the oa info
     * @throws NamingException the naming exception
     */
    private static Map<String, String> getOaInfo(DirContext ctx, String uid) throws NamingException {
        Map<String, String> result = new HashMap<String, String>();

        SearchControls searchCtls = new SearchControls();
        // The empty name in the search starts at the base DN from the provider URL and covers the
        // whole subtree. Only the listed attributes come back, so only these can appear as map
        // keys besides fullName.
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchCtls.setReturningAttributes(
                new String[]{"givenName", "displayName", "department", "mail", "company", "info"});

        // 带@的账号取@前的部分，不带@的账号原样查找
        String account = uid.indexOf(STR_AT) < 0 ? uid : uid.substring(0, uid.indexOf(STR_AT));
        // Escaping keeps characters in the account such as * or ( from changing the filter. For
        // example, a*b becomes samaccountname=a\2ab.
        String searchFilter = "samaccountname=" + escapeFilterValue(account);

        NamingEnumeration<?> answer = ctx.search("", searchFilter, searchCtls);


        if (answer != null) {
            // Only the first match is read; any further results are not consumed.
            SearchResult sr = (SearchResult) answer.next();
            Attributes attrs = sr.getAttributes();
            //获取用户信息
            String fullName = sr.getNameInNamespace();

            result.put("fullName", fullName);
            //获取用户属性
            if (attrs != null) {
                NamingEnumeration<?> ne = attrs.getAll();
                while (ne.hasMore()) {
                    Attribute attr = (Attribute) ne.next();
                    // Only the first value of a multi-valued attribute is kept, and the key is the
                    // attribute ID as the server returns it.
                    result.put(attr.getID(), (String) attr.get(0));
                }
            }
        }


        return result;
    }

    /**
     * 转义LDAP过滤器中的特殊字符(RFC 4515).
     *
     * @param value the filter value
     * @return the escaped value
     */
    private static String escapeFilterValue(String value) {
        // Each input character is mapped exactly once, so a backslash added by an escape is never
        // escaped again, and the order of the cases does not matter. For example, a(b)\ becomes
        // a\28b\29\5c.
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
