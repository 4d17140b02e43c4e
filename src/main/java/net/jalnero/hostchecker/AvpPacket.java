/*
 * Encodes and decodes one attribute-value record. The record is a 4-byte code, then a word whose
 * top four bits hold flags and whose low 24 bits hold the unpadded total length, then a 4-byte
 * vendor id when the vendor flag is set, then the value padded to a 4-byte boundary. The value
 * constructor marks records vendor-specific and mandatory. The byte-array constructor parses one
 * record, and toBytes serializes it again.
 */
package net.jalnero.hostchecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;

public final class AvpPacket
{
	private static int shortHeaderLength = 8;
	private static int longHeaderLength = 12;
	private static int flagProtected = 0x20000000;
	private static int flagMandatory = 0x40000000;
	private static int flagVendor = 0x80000000;
	private static int codeAttr3300 = 3300;
	private static int codeAttr3301 = 3301;
	private static int codeAttr3302 = 3302;
	private static int codeAttr3303 = 3303;
	private static int codeAttr3306 = 3306;
	private static int codeAttr3312 = 3312;
	private static int codeAttr3313 = 3313;
	private static int codeAttr3314 = 3314;
	private static int typeCode18 = 18;
	private static int typeCode19 = 19;
	/* Vendor id used for all TNC avps. */
	private static int typeCode1411 = 1411;
	private int code = 0;
	private int flags = 0;
	private int vendorId = 0;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();

	
	public AvpPacket( int nType, byte[] value ) throws IOException
	{
		code = nType;
		flags = flagVendor|flagMandatory;
		vendorId = typeCode1411;
		data.write( value );	
	}

	public AvpPacket( byte[] bytes ) throws StreamCorruptedException
	{
		ByteBuffer buf = ByteBuffer.wrap( bytes );
		code = buf.getInt( );
		int flagsAndLen = buf.getInt( );
		// Only the top four bits survive as flags; the low 24 bits carry the length including the
		// header.
		flags = flagsAndLen & 0xf0000000;
		int dataRemaining = flagsAndLen & 0x00ffffff ;
		
		if( (flags & flagVendor) != 0 )
		{
			vendorId = buf.getInt( );
			// Example: a length field of 17 with the vendor flag gives 17 - 12 = 5 value bytes,
			// which must arrive padded to 8.
			dataRemaining -= longHeaderLength;
		}
		else
		{
			vendorId = 0;
			dataRemaining -= shortHeaderLength;
		}

		/* Require the padded length to be present, but keep only the value bytes. */
		int paddedLength = ( dataRemaining + 3 ) & ~3;
		if( dataRemaining < 0 || buf.remaining() < paddedLength )
			throw new StreamCorruptedException( "Invalid AVP value length. Required: " + paddedLength + ", actual: " + buf.remaining());
		// Copies from the wrapped array at the position just past the header, so the padding bytes
		// are left out.
		data.write(buf.array(), buf.position(), dataRemaining);
	}

	// --------------------------  padToWord  ----------------------------
	/** Pad the given length to the nearest word boundary.
	 */
	private static int padToWord( int len )
	{
		return ((len + 3) & ~3);
	}
		
	// -----------------------  appendBytes  --------------------------
	private void appendBytes( byte[] bytes ) throws IOException
	{
		data.write( bytes );
	}

	// -----------------------  toByteBuffer  --------------------------
	private ByteBuffer toByteBuffer( )
	{
		ByteBuffer bb = ByteBuffer.allocate( getPaddedLength( ) );
		bb.putInt( code );
		bb.putInt( flags | (getHeaderLength( ) + data.size( )) );
		if( ( flags & flagVendor ) != 0 )
			bb.putInt( vendorId );
		bb.put( data.toByteArray() );
		return( bb );
	}

	// -----------------------  getFlags  --------------------------
	private int getFlags() { return flags; }
	private int getVendorId() { return vendorId; }
	private int getHeaderLength()
	{
		return( (flags & flagVendor) == 0 ? shortHeaderLength : longHeaderLength );
	}
	private int getDataLength( ) { return data.size(); }
	public byte[] toBytes( )
	{
		// The buffer starts zero-filled, so the bytes between the value and the padded length are
		// zeros; a 5-byte value with a vendor id gives 20 bytes with a length field of 17.
		ByteBuffer bb = ByteBuffer.allocate( getPaddedLength( ) );
		bb.putInt( code );
		bb.putInt( flags | (getHeaderLength( ) + data.size( )) );
		if( ( flags & flagVendor ) != 0 )
			bb.putInt( vendorId );
		bb.put( data.toByteArray() );

		return( bb.array() );
	}
	// -----------------------  getCode  --------------------------
	public int getCode() { return code; }
	/**
	 * Header plus value rounded up, e.g. 12 + padToWord(5) = 20.
	 */
	public int getPaddedLength() { return getHeaderLength( ) + padToWord(data.size()); }
	public byte[] getData() { return data.toByteArray(); }
}
