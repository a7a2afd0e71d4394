/*
 * Checks that getOaInfo searches for a plain account name under samaccountname, with the name
 * unchanged, and returns the found entry's attributes with valid set to true. The directory is a
 * proxy made by a factory class passed by name.
 */
package com.ai.ipu.basic.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import javax.naming.spi.InitialContextFactory;

import org.junit.Test;

public class LdapAuthUtilTest {

    /** A directory that signs anyone in and answers every search with one person. */
    public static class Directory implements InitialContextFactory {
        /**
         * Static, so the test can read the last search filter after the call returns.
         */
        static String filter;

        @Override
        public Context getInitialContext(Hashtable<?, ?> env) {
            return (Context) Proxy.newProxyInstance(DirContext.class.getClassLoader(), new Class<?>[] {DirContext.class},
                    (proxy, method, args) -> {
                        // Every method but search returns null and does nothing else.
                        if (!"search".equals(method.getName())) {
                            return null;
                        }
                        // The cast assumes a search whose second argument is the filter string.
                        filter = (String) args[1];
                        SearchResult person = new SearchResult("cn=Zhang San", null,
                                new BasicAttributes("displayName", "Zhang San"));
                        person.setNameInNamespace("cn=Zhang San,DC=corp,DC=example");
                        // getAll on a one-value attribute yields a NamingEnumeration holding that
                        // single result, the type that search must return.
                        return new BasicAttribute("results", person).getAll();
                    });
        }
    }

    @Test
    public void aPlainAccountNameIsLookedUpAsItIs() throws Exception {
        Map<String, String> info = LdapAuthUtil.getOaInfo("ldap://127.0.0.1/", null, Directory.class.getName(), null,
                "zhangsan", "secret");
        // The filter is compared whole, so any added prefix, suffix or escaping of the name fails
        // the test.
        assertEquals("samaccountname=zhangsan", Directory.filter);
        assertEquals("Zhang San", info.get("displayName"));
        assertEquals("true", info.get("valid"));
    }
}
