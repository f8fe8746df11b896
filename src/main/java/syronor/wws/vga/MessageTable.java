/*
 * Parses a text resource into a map from tag to text. A line "---name---" starts a new entry, and
 * the lines after it are joined with lineSeparator. A run of blank lines becomes one
 * paragraphSeparator, and text from commentMarker onward is dropped. parse reads the separators
 * and the marker as it goes, so set them before load; a second load adds to and overwrites entries
 * in the same map.
 */
package syronor.wws.vga;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;

/**
 *	テキストを外部ファイルから取込むための処理をまとめたクラス。
 *	テキストはタグでインデックスが行われ
 *	区別は 「---」から始まるタグ名で行う。
 *
 *		【仕様】
 *		インデックスは大文字小文字の区別を行う。
 */
public final class MessageTable
{
    /**
     * インデックス 格納エントリー.
     */
    private HashMap<String, String> entries;


    /**
     * 区切り文字とコメントタグ.
     */
    private String lineSeparator;         //!< デフォルト: null
    private String paragraphSeparator;    //!< デフォルト: null
    private String commentMarker;         //!< 独自コメントタグ



    //***********************************************************************
    //	Private Methods


    /**
     *	インデックス格納処理
     */
    private boolean parse( Reader reader )
    {
        boolean ret = true;


        try
        {
            BufferedReader br = new BufferedReader(reader);
            String line = null;
            String tag = null;
            StringBuilder buffer = new StringBuilder();
            boolean isNeedParagraphSpacer = false;
            boolean isCommented = false;

            while( (line = br.readLine()) != null )
            {
                //*************************************
                // タグの更新

                if( line.startsWith("---") == true )
                {
                	// A tag line needs a second "---" after the first: "---Title---" gives tag
                	// "Title", and "------" gives the empty tag. "---abc" has lastIdx 0, so the
                	// line is skipped and the current tag stays.
                	final int lastIdx = line.lastIndexOf( "---" );

                    if( lastIdx != -1 && lastIdx != 0 )
                    {
                        // バッファをセット

                        if( tag != null )
                        {
                            // The previous tag is stored even with an empty body, so it maps to
                            // "", and a repeated tag overwrites the earlier one. Text before the
                            // first tag is cleared without being stored, because tag is still
                            // null.
                            entries.put( tag, buffer.toString() );
                        }

                        // クリア
                        buffer.setLength(0);

                        // タグを更新
                        tag = line.substring( 3, lastIdx );

                        // パラグラフフラグ無効化
                        isNeedParagraphSpacer = false;
                    }

                    continue;
                }


                //*************************************
                // コメントタグの処理（タグ位置以降を取り除く）

                isCommented = false;

                // The marker is searched anywhere in the line; a line that starts with it becomes
                // empty and is marked as commented.
                if( commentMarker != null )
                {
                    // Only the part of the line before the marker is kept, without the blanks in front
                    // of the marker.
                    final int tmpIdx = line.indexOf(commentMarker);

                    if( tmpIdx != -1 )
                    {
                        line = line.substring( 0, tmpIdx );

                        //********************
                        // 空白が続く間、末尾から切り詰める

                        isCommented = true;

                        // After the cut the line is tmpIdx long, and i walks back over trailing
                        // blanks. For example, "abc  #x" with marker "#" has tmpIdx 5, and the
                        // line shrinks from "abc  " to "abc".
                        for( int i=tmpIdx - 1;(i>=0) && Character.isWhitespace(line.charAt(i)); i-- )
                        {
                            line = line.substring( 0, i );
                        }
                    }
                }


                //*************************************
                // 格納

                if( line.length() > 0 )
                {
                    // 連結
                    if( buffer.length() > 0 )
                    {
                        // A pending paragraph break replaces the line break rather than adding to
                        // it; when paragraphSeparator is null, the two lines are joined with
                        // nothing.
                        if( isNeedParagraphSpacer )
                        {
                            if( paragraphSeparator != null )
                            {
                                // パラグラフを挿入
                                buffer.append( paragraphSeparator );
                            }
                        }
                        else
                        {
                            // 改行を挿入
                            if( lineSeparator != null )
                            {
                                // With both separators null, lines are concatenated directly.
                                buffer.append( lineSeparator );
                            }
                        }
                    }

                    // 連結
                    buffer.append( line );

                    // 新しくパラグラフ区切りを挿入するフラグを無効化
                    isNeedParagraphSpacer = false;
                }
                //*************************************
                // 空行領域のパラグラフ適用
                //*************************************
                // コメント行は行間扱いを無視する
                else if( buffer.length() > 0 && isCommented == false )
                {
                    // The flag is set only once text exists, and it is used only when another text
                    // line follows. So leading blank lines are ignored, several blank lines give
                    // one separator, and trailing blank lines give none. Lines emptied by a
                    // comment don't break paragraphs.
                    isNeedParagraphSpacer = true;
                }
            }
            

            //*************************************
            // 残りのバッファをセット

            if( buffer.length() > 0 && tag != null )
            {
                // Unlike earlier tags, the last tag is stored only if its body is non-empty, so an
                // empty final entry is absent and getMessage returns null for it.
                entries.put( tag, buffer.toString() );
            }


            br.close();
        }
        catch( Exception e )
        {
        	e.printStackTrace();
            // Any exception gives false; entries stored before the failure remain in the map.
            ret = false;
        }


        return ret;
    }



    //***********************************************************************
    //	Puclic Methods


    //**************************************************
    // コントロール系


    //! 改行の種類を設定
    public final void setLineSeparator( String str )
    {
        if( str != null )
        {
            lineSeparator = new String(str);
        }
        else
        {
            lineSeparator = null;
        }
    }

    //! パサグラフ区切りの種類を設定
    public final void setParagraphSeparator( String str )
    {
        if( str != null )
        {
            paragraphSeparator = new String(str);
        }
        else
        {
            paragraphSeparator = null;
        }
    }

    //! コメントタグを設定
    public final void setCommentMarker( String str )
    {
        if( str != null )
        {
            commentMarker = new String(str);
        }
        else
        {
            commentMarker = null;
        }
    }


    /**
     * インデックス格納.
     */
    public final boolean load( byte[] bytes )
    {
        // The bytes are decoded with the platform default charset.
        String str = new String(bytes);
        StringReader reader = new StringReader(str);

        return parse( reader );
    }


    //**************************************************
    // 機能系

    //! 索引付けされたメッセージを取得する
    public final String getMessage( String tag )
    {
        // Case-sensitive lookup; an unknown tag returns null.
        return entries.get( tag );
    }


    //**************************************************
    // コンストラクタ


    public MessageTable()
    {
    	// タグ初期化
    	lineSeparator = paragraphSeparator = commentMarker = null;

    	// マップ初期化
        entries = new HashMap<String, String>();

    }
}

/*

 このクラスは修正しないでください。

*/
