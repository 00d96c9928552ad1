/*
 * Generates random pronounceable pseudo-words and builds them up into names, titles, phrases,
 * sentences, paragraphs, grouped numbers and date-like strings. Every letter comes from syllable,
 * which draws from weighted vowel and consonant pools that are built on the first call and then
 * shared by all later calls. word cuts a requested length into random syllables. part strings
 * words into a clause and keeps its word lengths varied. The public methods append into a
 * StringBuffer and decide counts, capitalisation and punctuation.
 */
package evlelix.core.util;

public class LoremIpsum
 {
 private static char[] vowels = { 'a', 'e', 'i', 'o', 'u' };
 /**
  * Weights for the vowels, in the same order; vowelsum must equal their total (5+7+4+3+2 = 21), or
  * filling the vowel pool overruns it or leaves NUL slots.
  */
 private static int[] vowelk = { 5, 7, 4, 3, 2 }; // frequencies
 private static int vowelsum = 21;
 /**
  * Letters in these three arrays enter the consonant pool 6, 4 and 1 times, giving 14*6 + 3*4 + 3
  * = 99 entries, so 'b' comes up 6 times in 99 and 'q' once.
  */
 private static char[] consonant6 = { 'b', 'c', 'd', 'f', 'g', 'h', 'j', 'l', 'm', 'n', 'p', 'r', 's', 't' };
 private static char[] consonant4 = { 'k', 'v', 'w' };
 private static char[] consonant1 = { 'q', 'x', 'y' };
 private static char[] vowel;
 private static char[] consonant;
 /**
  * Drawn uniformly, so a syllable is 1 letter 2/7 of the time, 2 letters 3/7 and 3 letters 2/7.
  */
 private static int[] syllableLength = { 1, 1, 2, 2, 2, 3, 3 };

 private static void syllable( StringBuffer result, int length, boolean firstLetterCapital )
  {
  // The pools are filled once, on the first call, and reused afterwards.
  if ( vowel == null )
   {
   vowel = new char[vowelsum];
   consonant = new char[6 * consonant6.length + 4 * consonant4.length + consonant1.length];
   int x = 0;
   int y;
   for( int i = 0; i < vowelk.length; i++ )
    {
    y = vowelk[i] - 1;
    while( y >= 0 )
     {
     vowel[x++] = vowels[i];
     y--;
     }
    }
   x = 0;
   for( int i = 0; i < consonant6.length; i++ )
    for( int j = 0; j < 6; j++ )
     consonant[x++] = consonant6[i];
   for( int i = 0; i < consonant4.length; i++ )
    for( int j = 0; j < 4; j++ )
     consonant[x++] = consonant4[i];
   for( int i = 0; i < consonant1.length; i++ )
    consonant[x++] = consonant1[i];
   }

  char cr;
  // Exactly one letter per syllable is a vowel, at a random position; for length 3 with vpos 1 the
  // shape is consonant-vowel-consonant. Length 0 appends nothing.
  int vpos = length == 1 ? 0 : (int)Math.floor( Math.random() * length );
  for( int i = 0; i < length; i++ )
   {
   if ( i == vpos )
    cr = vowel[(int)Math.floor( Math.random() * vowel.length )];
   else
    cr = consonant[(int)Math.floor( Math.random() * consonant.length )];
   if ( i == 0 && firstLetterCapital )
    cr += 'A' - 'a';
   result.append( cr );
   }
  }

 static void word( StringBuffer result, int length, boolean firstLetterCapital )
  {
  // Words of 3 or more letters are cut into random syllables, the last one clipped to what
  // remains: length 5 may split as 3 then 2, or as 2, 2 and 1. Shorter words are a single
  // syllable.
  if ( length >= 3 )
   {
   int blockSize;
   while( length > 0 )
    {
    blockSize = syllableLength[(int)Math.floor( Math.random() * syllableLength.length )];
    if ( blockSize > length )
     blockSize = length;
    syllable( result, blockSize, firstLetterCapital );
    length -= blockSize;
    // Only the first syllable of a word may be capitalised.
    firstLetterCapital = false;
    }
   }
  else
   syllable( result, length, firstLetterCapital );
  }

 static void part( StringBuffer result, boolean completeSentence, boolean firstLetterCapital )
  {
  int wordLen = 0;
  boolean firstWord = true;
  if ( result.length() > 0 )
   result.append( ' ' );
  int syllable = 0;
  // The loop below runs words + 1 times, so a complete-sentence clause has 2 or 3 words and any
  // other clause has 4 to 6.
  int words = (int)( Math.random() * ( completeSentence ? 2 : 3 ) + ( completeSentence ? 1 : 3 ) );
  while( words >= 0 )
   {
   // Once the running count passes 11, a 1- or 2-letter word is forced and the count restarts; if
   // the previous word had 1 letter this one gets 2, so two single letters never follow each other
   // here.
   if ( syllable > 11 )
    {
    wordLen = wordLen == 1 ? 2 : (int)( Math.random() * 2 + 1 );
    syllable = 0;
    }
   else
    {
    // Truncation gives -5 to 9; folding negatives and mapping 0 to 4 leaves lengths 1 to 9.
    wordLen = (int)( Math.random() * 15 - 5 );
    if ( wordLen < 0 )
     wordLen = -wordLen;
    if ( wordLen == 0 )
     wordLen = 4;
    // Right after a restart, a short word is lengthened to 3 or 4 letters.
    if ( syllable == 0 && wordLen < 3 )
     wordLen += 2;
    if ( wordLen == 1 )
     syllable = 0;
    else
     syllable += (int)( Math.random() * 3 );
    }

   if ( firstWord )
    firstWord = false;
   else
    result.append( ' ' );
   word( result, wordLen, firstLetterCapital );
   firstLetterCapital = false;
   words--;
   }
  }

 /**
  * One word three times in four, two words otherwise.
  */
 public static String namePart()
  {
  return name( Math.random() < 0.25 ? 2 : 1 );
  }

 /**
  * A lowercase word of 3 to 9 letters.
  */
 public static String word()
  {
  StringBuffer sb = new StringBuffer();
  word( sb, (int)( Math.random() * 7 ) + 3, false );
  return sb.toString();
  }

 public static String name()
  {
  return name( Math.random() < 0.33 ? 3 : 2 );
  }

 /**
  * Each part is a capitalised word of 3 to 9 letters; a parts value of 0 or less gives an empty
  * string.
  */
 public static String name( int parts )
  {
  StringBuffer sb = new StringBuffer();
  boolean firstWord = true;
  while( parts > 0 )
   {
   if ( firstWord )
    firstWord = false;
   else
    sb.append( ' ' );
   word( sb, (int)( Math.random() * 7 ) + 3, true );
   parts--;
   }
  return sb.toString();
  }

 public static String title()
  {
  StringBuffer sb = new StringBuffer();
  boolean first = true;
  // n is 0 to 2, so the title has 1 to 3 words, and only the first is capitalised.
  int n = (int)( Math.random() * 3 );
  while( n >= 0 )
   {
   if ( !first )
    sb.append( ' ' );
   word( sb, (int)( Math.random() * 7 ) + 3, first );
   first = false;
   n--;
   }
  return sb.toString();
  }

 public static String phrase()
  {
  StringBuffer sb = new StringBuffer();
  // The buffer is empty, so no leading space is added; the result is 2 or 3 words with no capital
  // and no punctuation.
  part( sb, true, false );
  return sb.toString();
  }

 public static String sentence()
  {
  StringBuffer sb = new StringBuffer();
  // floor(random*5)/2 is 0, 0, 1, 1 or 2, so phrases is 1 to 3 and the loop makes 2 to 4
  // comma-separated clauses ending in a period.
  int phrases = (int)Math.floor( Math.random() * 5 ) / 2 + 1;
  int p = 0;
  while( p <= phrases )
   {
   part( sb, false, p == 0 );
   sb.append( p == phrases ? '.' : ',' );
   p++;
   }
  return sb.toString();
  }

 public static String paragraph()
  {
  return paragraph( (int)( Math.random() * 5 ) + 2 );
  }

 public static String paragraph( int sentences )
  {
  // A negative count becomes 1, zero yields an empty string, and counts above 40 are clamped. Each
  // sentence here has 1 to 3 clauses, and part supplies the space between sentences.
  if ( sentences < 0 )
   sentences = 1;
  if ( sentences > 40 )
   sentences = 40;
  StringBuffer sb = new StringBuffer();
  while( sentences > 0 )
   {
   int phrases = (int)Math.floor( Math.random() * 5 ) / 2;
   int p = 0;
   while( p <= phrases )
    {
    part( sb, false, p == 0 );
    sb.append( p == phrases ? '.' : ',' );
    p++;
    }
   sentences--;
   }

  return sb.toString();
  }

 public static String number( int minDigits, int maxDigits, int maxDecimals )
  {
  StringBuffer sb = new StringBuffer();
  // The digit count runs from minDigits to maxDigits - 1, or is exactly minDigits when the two are
  // equal.
  int n = (int)( Math.random() * ( maxDigits - minDigits ) ) + minDigits;
  boolean first = true;
  while( n > 0 )
   {
   if ( first )
    {
    // The leading digit is 1 to 9, so the number never starts with zero.
    sb.append( (char)( '1' + (int)Math.floor( Math.random() * 9 ) ) );
    first = false;
    }
   else
    {
    // A space goes before each digit whose remaining count is a multiple of three, so 5 digits
    // read like "12 345".
    if ( n % 3 == 0 )
     sb.append( ' ' );
    sb.append( (char)( '0' + (int)Math.floor( Math.random() * 10 ) ) );
    }
   n--;
   }

  if ( maxDecimals > 0 )
   {
   sb.append( '.' );
   n = maxDecimals;
   while( n > 0 )
    {
    sb.append( (char)( '0' + (int)Math.floor( Math.random() * 10 ) ) );
    n--;
    }
   }
  return sb.toString();
  }

 public static String date()
  {
  StringBuffer sb = new StringBuffer();
  // A fixed year, then an invented word of 4 to 7 letters, then a day from 1 to 30.
  sb.append( "2016 " );
  word( sb, (int)( Math.random() * 4 + 4 ), false );
  sb.append( " " );
  sb.append( (int)( Math.random() * 30 + 1 ) );
  return sb.toString();
  }
 }
