/*
 * A Spring placeholder configurer whose convertProperty passes each property whose name starts
 * with "encrypt" to EncryptByte.decrypt and substitutes the result. All other values pass through
 * unchanged.
 */
package org.bi.webbace.util;

import org.bi.util.EncryptByte;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class PropertyPlaceholderConfigurerExt extends PropertyPlaceholderConfigurer {
	
	

	protected String convertProperty(String propertyName, String propertyValue) {

        if (isEncryptPropertyVal(propertyName)) {

			System.out.println("需要解密的属性："+propertyName);

            String decryptProValue = EncryptByte.decrypt(propertyValue);

            return decryptProValue;

        } else {

            return propertyValue;

        }

    }



    private boolean isEncryptPropertyVal(String propertyName) {

        // This is a case-sensitive prefix test: encryptPwd qualifies, while EncryptPwd and
        // dbEncrypt do not.
        if (propertyName.startsWith("encrypt")) {

            return true;

        }

        return false;

    }

	
	
	public static void main(String[] args) {
		
		System.out.println(EncryptByte.encrypt("<PASSWORD>"));
		
	}
	
}
