package com.example.model;

/**
 * Write-only holder for invoice details: title, taxpayer number, registered address and phone,
 * bank name and account number, contact mobile and email, and the content and invoice types. All
 * fields are strings with setters only. PostIncovice wraps it together with an access token.
 */
public class AddIncovice {
    private String title;
    private String taxpayer_num;
    private String register_address;
    private String register_phone;
    private String bank_name;
    private String bank_no;
    private String mobile;
    private String email;
    private String content_type;
    private String invoice_type;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTaxpayer_num(String taxpayer_num) {
        this.taxpayer_num = taxpayer_num;
    }

    public void setRegister_address(String register_address) {
        this.register_address = register_address;
    }

    public void setRegister_phone(String register_phone) {
        this.register_phone = register_phone;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setBank_no(String bank_no) {
        this.bank_no = bank_no;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setInvoice_type(String invoice_type) {
        this.invoice_type = invoice_type;
    }
}
