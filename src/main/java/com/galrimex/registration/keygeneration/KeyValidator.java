/*
 * Accepts a key only if it has four dash-separated groups of exactly four characters and each
 * group's byte sum, counting 'A' as zero, leaves the required remainder mod 26. It returns false
 * at the first group that fails.
 */
package com.galrimex.registration.keygeneration;

import java.util.StringTokenizer;

public class KeyValidator
{

	private int requiredRemainder;
	
	public KeyValidator(int requiredModulus)
	{
		requiredRemainder = requiredModulus;
	}

	public boolean isValid(String key)
	{
		if (key == null)
			return false;
		
		// StringTokenizer merges repeated dashes and ignores leading or trailing ones, so these
		// don't create empty groups.
		StringTokenizer tokenizer = new StringTokenizer(key, "-");
		if (tokenizer.countTokens() != 4)
		{
			return false;
		}

		while (tokenizer.hasMoreTokens())
		{
			String currentToken = tokenizer.nextToken();
			if (currentToken.length() != 4)
			{
				return false;
			}
			else
			{
				// Convert the token to bytes...
				byte characters[] = currentToken.getBytes();
				// Now sum up the bytes
				int sum = 0;
				for (int i = 0; i < characters.length; i++)
				{
					// A for this example has a value of zero
					int baseCode = characters[i] - 65;
					// Example: the group "AAAB" gives 0 + 0 + 0 + 1 = 1, which passes only when
					// the required remainder is 1.
					sum += baseCode;
				}

				if (sum % 26 != requiredRemainder)
				{
					return false;
				}
				
			}
		}

		return true;
		
	}

	public static void main(String[] args) {
		KeyValidator keyValidator = new KeyValidator(1);
		System.out.println( keyValidator.isValid("LWEQ-TLIP-RFLU-ROVB"));
	}
	
	
}
